package com.ixbevex.gipsi.exception;

/**
 * Its class name is used as a log tag.
 */
public class UnCaughtException {
}
