// Stand-in for the MidaLor sign-in SDK's XMLSceneUtils: the global modes that XML scenes are laid
// out with.
package co.midalor.xmlscene.util;

public class XMLSceneUtils {
	public enum TextViewMode { DEFAULT, NOPADDING }

	public enum ScaleMode { DEFAULT, FIXED }

	public static TextViewMode textViewMode = TextViewMode.DEFAULT;
	public static ScaleMode scaleMode = ScaleMode.DEFAULT;
}
