package com.mellerix.reader.epub;

/**
 * Builds javascript: URLs that add or remove the media-overlay highlight classes on an element by
 * id.
 */
public class MediaOverlayScripts
{

	// removes both active class names from the clip's element
	public static String removeActiveClassScript(SmilClip clip)
	{
		return "javascript:" + removeClassScript(clip.elementId, "-epub-media-overlay-active") + removeClassScript(clip.elementId, "media-overlay-active");
	}

	// adds both active class names to the clip's element
	public static String addActiveClassScript(SmilClip clip)
	{
		return "javascript:" + addClassScript(clip.elementId, "-epub-media-overlay-active") + addClassScript(clip.elementId, "media-overlay-active");
	}

	public static String addClassScript(String elementId, String clsName)
	{
		// If no element has this id, the statement throws in the page and later statements in the
		// same URL do not run.
		return String.format("document.getElementById('%s').classList.add('%s');", escapeJsString(elementId), escapeJsString(clsName));
	}

	public static String removeClassScript(String elementId, String clsName)
	{
		return String.format("document.getElementById('%s').classList.remove('%s');", escapeJsString(elementId), escapeJsString(clsName));
	}

	// encodes a value for use inside a single-quoted JavaScript string within a javascript: URL
	private static String escapeJsString(String value)
	{
		// A null value becomes the text "null".
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == ':')
			{
				sb.append(c);
			}
			else
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
