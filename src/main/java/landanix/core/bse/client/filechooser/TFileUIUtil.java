package landanix.core.bse.client.filechooser;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 
 * File UI utilities
 * 
 */
public class TFileUIUtil
{
	private static final String DRAWABLE_SCHEME = "drawable://";

	// "drawable://<id>" gives that resource's drawable, any other uri the fallback
	public static Drawable loadImageDrawable(String uri, Context context, boolean cache, boolean scale, String scaleType, boolean rounded, Drawable fallback, int width, int height)
	{
		if (uri.startsWith(DRAWABLE_SCHEME))
		{
			return context.getDrawable(Integer.parseInt(uri.substring(DRAWABLE_SCHEME.length())));
		}

		return fallback;
	}
}
