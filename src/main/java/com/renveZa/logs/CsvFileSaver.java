package com.renveZa.logs;

/**
 * CSV log of the audio exchanges. AudioDevice only ever closes it: nothing opens one, so close has
 * nothing to release.
 */
public class CsvFileSaver {
    public void close() {
    }
}
