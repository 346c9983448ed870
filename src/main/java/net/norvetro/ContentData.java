package net.norvetro;

/**
 * ContentData - this class contains banner content info.
 * It can contain either HTML banner with certain resources or just a link to image.
 **/
public abstract class ContentData
{ }
