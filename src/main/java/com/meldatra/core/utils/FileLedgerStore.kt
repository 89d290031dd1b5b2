/*
 * Persists a DomainLedger as a versioned binary record through AtomicFile. write() serializes the
 * fields in a fixed order, syncs, commits and re-reads to confirm the result. read() parses that
 * same order and uses require to reject any out-of-range, malformed or trailing data with an
 * exception.
 */
package com.meldatra.core.utils

import androidx.core.util.AtomicFile
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

class FileLedgerStore(file: File) : DataStore {
    private val atomicFile = AtomicFile(file)

    override fun read(): DomainLedger {
        // With neither the base file nor its .bak backup present, a default ledger is returned
        // instead of opening a missing file.
        if (!atomicFile.baseFile.exists() && !File(atomicFile.baseFile.path + ".bak").exists()) return DomainLedger()
        DataInputStream(atomicFile.openRead()).use { input ->
            // Format version
            require(input.readInt() == 1)
            val day = input.readLong()
            val general = input.readInt()
            val exhausted = input.readInt()
            // A stored general of 11 or exhausted of 3 makes read throw.
            require(day >= -1L && general in 0..10 && exhausted in 0..2)
            val count = input.readInt()
            require(count in 0..1024)
            val successes = LinkedHashMap<String, Long>()
            repeat(count) {
                val aggregate = input.readUTF()
                val value = input.readLong()
                // Keys must be exactly 64 lowercase hex characters; a repeated key fails the put
                // check below.
                require(Regex("[0-9a-f]{64}").matches(aggregate) && value >= 0L)
                require(successes.put(aggregate, value) == null)
            }
            // No trailing data allowed
            require(input.read() == -1)
            return DomainLedger(day, general, exhausted, successes)
        }
    }

    override fun write(ledger: DomainLedger) {
        val output = atomicFile.startWrite()
        try {
            DataOutputStream(output).run {
                // Field order here must match read() exactly, starting with the version int 1.
                writeInt(1)
                writeLong(ledger.day)
                writeInt(ledger.general)
                writeInt(ledger.exhausted)
                writeInt(ledger.successes.size)
                ledger.successes.forEach {
                    writeUTF(it.key)
                    writeLong(it.value)
                }
                flush()
            }
            // Syncs the descriptor so the bytes reach storage before finishWrite commits the file.
            output.fd.sync()
            atomicFile.finishWrite(output)
            // Read back to verify the ledger was persisted
            check(read() == ledger) { "domain_telemetry_reservation_not_committed" }
        } catch (error: Exception) {
            // failWrite discards the pending write, and the original exception propagates to the
            // caller.
            atomicFile.failWrite(output)
            throw error
        }
    }
}
