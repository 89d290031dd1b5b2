/*
 * Interface that reads and writes a DomainLedger; either call may throw IOException.
 */
package com.meldatra.core.utils;

import java.io.IOException;

public interface DataStore {
    DomainLedger read() throws IOException;

    void write(DomainLedger domainLedger) throws IOException;
}
