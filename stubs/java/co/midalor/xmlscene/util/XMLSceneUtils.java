// Stand-in for the MidaLor sign-in SDK's XMLSceneUtils: the global modes that XML scenes are laid
// out with (null: the SDK's own defaults).
package co.midalor.xmlscene.util;

public class XMLSceneUtils {
	public enum TextViewMode { NOPADDING }

	public enum ScaleMode { FIXED }

	public static TextViewMode textViewMode;
	public static ScaleMode scaleMode;
}
