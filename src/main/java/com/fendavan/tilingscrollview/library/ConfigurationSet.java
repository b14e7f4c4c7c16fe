/*
 * Plain value holder whose package-private final fields TiledScrollView reads directly.
 */
package com.fendavan.tilingscrollview.library;

/**
 * One zoom level of a tiled map: the tile file pattern (with %row% and %col%), the tile size and
 * the map size at that level.
 */
public class ConfigurationSet {

	final String filePattern;
	final int tileWidth;
	final int tileHeight;
	/**
	 * A width or height of zero or less makes TiledScrollView size the map by counting tile files.
	 */
	final int imageWidth;
	final int imageHeight;

	public ConfigurationSet(String filePattern, int tileWidth, int tileHeight,
			int imageWidth, int imageHeight) {
		this.filePattern = filePattern;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}
}
