package com.ixbevex.gipsi.questionmodels;

/**
 * A location yes/no/maybe question. Only used as a type.
 */
public class LocationYesNoMayBeOptions {
}
