/*
 * Holds the image and text views for one menu row.
 */
package com.welvador.automagazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MenuItem
{
	ImageView image;
	TextView text;
}
