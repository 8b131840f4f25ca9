package com.evbeza.custom_galry;

/**
 * An image of an IImageList.
 */
public interface IImage {
}
