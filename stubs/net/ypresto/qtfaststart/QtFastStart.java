// Stand-in for qtfaststart (net.ypresto.qtfaststart): moves an MP4/QuickTime file's moov atom in front of its mdat.
package net.ypresto.qtfaststart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites an MP4 so its moov atom sits ahead of the first mdat. readTopLevelAtoms walks the
 * top-level atom headers to list each atom's start and size. If moov already precedes the first
 * mdat, fastStart returns false without opening the output. Otherwise it reads the whole moov into
 * memory, and shiftChunkOffsets recursively raises each stco/co64 chunk offset that falls between
 * the first mdat and the moov by the moov's size. It then copies the remaining atoms in their old
 * order, writing the patched moov just before the first mdat.
 */
public final class QtFastStart {

    private QtFastStart() {}

    /** A top-level atom: where it starts and how many bytes it spans (header included). */
    private static final class Atom {
        final String type;
        final long start;
        final long size;

        Atom(String type, long start, long size) {
            this.type = type;
            this.start = start;
            this.size = size;
        }
    }

    /**
     * Writes {@code in} to {@code out} with the moov atom placed before the first mdat, chunk offsets
     * (stco/co64) moved by the moov's size. Returns false, writing nothing, when the moov already comes
     * before the mdat. Throws IOException for a file that is not a well-formed MP4 or cannot be rewritten.
     */
    public static boolean fastStart(File in, File out) throws IOException {
        try (FileInputStream inStream = new FileInputStream(in)) {
            FileChannel input = inStream.getChannel();
            List<Atom> atoms = readTopLevelAtoms(input);
            Atom moov = null;
            Atom firstMdat = null;
            for (Atom atom : atoms) {
                if (moov == null && atom.type.equals("moov")) moov = atom;
                if (firstMdat == null && atom.type.equals("mdat")) firstMdat = atom;
            }
            if (moov == null) throw new IOException("no moov atom");
            if (firstMdat == null) throw new IOException("no mdat atom");
            if (moov.start < firstMdat.start) return false;
            if (moov.size > Integer.MAX_VALUE) throw new IOException("moov atom too large: " + moov.size);

            ByteBuffer moovBytes = ByteBuffer.allocate((int) moov.size);
            readFully(input, moovBytes, moov.start);
            moovBytes.flip();
            // Bytes from the first mdat up to the moov move forward by the moov's size.
            shiftChunkOffsets(moovBytes, 0, (int) moov.size, firstMdat.start, moov.start, moov.size);

            try (FileOutputStream outStream = new FileOutputStream(out)) {
                FileChannel output = outStream.getChannel();
                for (Atom atom : atoms) {
                    if (atom == moov) continue;
                    if (atom == firstMdat) {
                        moovBytes.rewind();
                        while (moovBytes.hasRemaining()) output.write(moovBytes);
                    }
                    copy(input, atom.start, atom.size, output);
                }
            }
            return true;
        }
    }

    private static List<Atom> readTopLevelAtoms(FileChannel input) throws IOException {
        List<Atom> atoms = new ArrayList<>();
        long fileSize = input.size();
        long pos = 0;
        ByteBuffer header = ByteBuffer.allocate(16);
        while (pos < fileSize) {
            if (fileSize - pos < 8) throw new IOException("truncated atom header at " + pos);
            header.clear().limit(8);
            readFully(input, header, pos);
            long size = header.getInt(0) & 0xFFFFFFFFL;
            String type = fourCc(header, 4);
            if (size == 1) {
                if (fileSize - pos < 16) throw new IOException("truncated atom header at " + pos);
                header.clear().limit(16);
                readFully(input, header, pos);
                size = header.getLong(8);
            } else if (size == 0) {
                size = fileSize - pos;
            }
            if (size < 8 || size > fileSize - pos) throw new IOException("bad size " + size + " of atom " + type + " at " + pos);
            atoms.add(new Atom(type, pos, size));
            pos += size;
        }
        return atoms;
    }

    /** Walks the atoms in buf[from, to), descending into containers, and moves the offsets in stco/co64 tables. */
    private static void shiftChunkOffsets(ByteBuffer buf, int from, int to, long rangeStart, long rangeEnd, long shift)
            throws IOException {
        int pos = from;
        while (pos + 8 <= to) {
            long size = buf.getInt(pos) & 0xFFFFFFFFL;
            String type = fourCc(buf, pos + 4);
            int headerSize = 8;
            if (size == 1) {
                if (pos + 16 > to) throw new IOException("truncated atom " + type + " in moov");
                size = buf.getLong(pos + 8);
                headerSize = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < headerSize || size > to - pos) throw new IOException("bad size of atom " + type + " in moov");
            int body = pos + headerSize;
            int end = (int) (pos + size);
            switch (type) {
                case "moov":
                case "trak":
                case "mdia":
                case "minf":
                case "stbl":
                    shiftChunkOffsets(buf, body, end, rangeStart, rangeEnd, shift);
                    break;
                case "cmov":
                    throw new IOException("compressed moov atom is not supported");
                case "stco": {
                    long count = buf.getInt(body + 4) & 0xFFFFFFFFL;
                    if (body + 8 + count * 4 > end) throw new IOException("truncated stco");
                    for (int i = 0; i < count; i++) {
                        int at = body + 8 + i * 4;
                        long offset = buf.getInt(at) & 0xFFFFFFFFL;
                        if (offset >= rangeStart && offset < rangeEnd) offset += shift;
                        if (offset > 0xFFFFFFFFL) throw new IOException("chunk offset does not fit stco after the move");
                        buf.putInt(at, (int) offset);
                    }
                    break;
                }
                case "co64": {
                    long count = buf.getInt(body + 4) & 0xFFFFFFFFL;
                    if (body + 8 + count * 8 > end) throw new IOException("truncated co64");
                    for (int i = 0; i < count; i++) {
                        int at = body + 8 + i * 8;
                        long offset = buf.getLong(at);
                        if (offset >= rangeStart && offset < rangeEnd) buf.putLong(at, offset + shift);
                    }
                    break;
                }
                default:
                    break;
            }
            pos = end;
        }
    }

    private static String fourCc(ByteBuffer buf, int at) {
        char[] c = new char[4];
        for (int i = 0; i < 4; i++) c[i] = (char) (buf.get(at + i) & 0xFF);
        return new String(c);
    }

    private static void readFully(FileChannel input, ByteBuffer buf, long position) throws IOException {
        long pos = position;
        while (buf.hasRemaining()) {
            int n = input.read(buf, pos);
            if (n < 0) throw new IOException("unexpected end of file at " + pos);
            pos += n;
        }
    }

    private static void copy(FileChannel input, long start, long size, FileChannel output) throws IOException {
        long done = 0;
        while (done < size) {
            long n = input.transferTo(start + done, size - done, output);
            if (n <= 0) throw new IOException("copy stopped at " + (start + done));
            done += n;
        }
    }
}
