/*
 * Gson fills rect and the Rect fields by their names, so these names must match the JSON keys.
 */
package com.fendavan.data;

/**
 * One booth of a floor-plan map, read by Gson from booth-coords-&lt;mapId&gt;.json, a map from booth
 * name to record: {"A1": {"rect": {"x": 10, "y": 20, "w": 100, "h": 80}}, ...}. The rect is in
 * full-size map pixels.
 */
public class PWBoothFloorPlanRecord
{
	private Rect rect;

	public Rect getRect()
	{
		return rect;
	}

	public static class Rect
	{
		public int x, y, w, h;
	}
}
