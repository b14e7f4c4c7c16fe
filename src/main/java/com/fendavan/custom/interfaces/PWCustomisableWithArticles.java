/*
 * Adds one setup step to PWCustomisable, for screens with an article list.
 */
package com.fendavan.custom.interfaces;

/**
 * A screen that also shows an article list, set up after the other steps.
 */
public interface PWCustomisableWithArticles extends PWCustomisable {

	void setUpArticleList();
}
