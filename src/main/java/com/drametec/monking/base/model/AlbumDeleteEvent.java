package com.drametec.monking.base.model;

/**
 * Posted after an album photo was deleted, so the album list reloads.
 */
public class AlbumDeleteEvent {
}
