package com.norbenor.base;

/** Base of the data repositories that RxViewModel holds. */
public class BaseRepository {
}
