/*
 * Resolves layout, id and drawable names at run time through Resources.getIdentifier in the host
 * app's package. A name that is not found gives 0.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;

/**
 * Looks resources up by name in the host's package.
 */
final class Utils
{
	static int getLayoutIdByName(Context context, String name)
	{
		return getIdentifier(context, name, "layout");
	}

	static int getIdIdByName(Context context, String name)
	{
		return getIdentifier(context, name, "id");
	}

	static int getDrawableIdByName(Context context, String name)
	{
		return getIdentifier(context, name, "drawable");
	}

	private static int getIdentifier(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
