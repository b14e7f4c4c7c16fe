package com.fendavan.data;

/**
 * A page of a paged web-view screen. Only used as a list element type.
 */
public class PWWebPage
{
}
