package com.fendavan.data;

/**
 * A video of an event. Only used as a list element type.
 */
public class PWVideo
{
}
