/*
 * Forgot-password answer that carries only SusiResponse's status and message.
 */
package co.midalor.bigfishscenepack.susi.model;

public class ForgotPasswordResponse extends SusiResponse
{
}
