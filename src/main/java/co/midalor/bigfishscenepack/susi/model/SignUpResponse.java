package co.midalor.bigfishscenepack.susi.model;

/**
 * The sign-up answer holds what a sign-in answer does.
 */
public class SignUpResponse extends SignInResponse
{
}
