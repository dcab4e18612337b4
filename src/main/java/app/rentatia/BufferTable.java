/*
 * Locates a FlatBuffers-style table and its vtable inside a ByteBuffer, then reads 16-bit vtable
 * entries. setTable must be called before readShort; it sets the buffer, the table position, the
 * vtable position and the vtable length.
 */
package app.rentatia;

import com.google.flatbuffers.Utf8;

import java.nio.ByteBuffer;

// struct offset lookup && read fields
public class BufferTable {
    public ByteBuffer buffer;
    public int tablePos;
    public int vtablePos;
    public int vtableLength;

    public BufferTable() {
        // Makes sure the process-wide UTF-8 codec exists (created on first use).
        Utf8.getDefault();
    }

    /**
     * Offsets at or past vtableLength read as 0. For example, after setTable with a null buffer
     * the length is 0, so every offset gives 0.
     */
    public final int readShort(int offset) {
        return offset < vtableLength ? buffer.getShort(vtablePos + offset) : 0;
    }

    public final void setTable(int pos, ByteBuffer buf) {
        int length;
        buffer = buf;
        if (buf != null) {
            tablePos = pos;
            // The int stored at the table start is subtracted from pos, so a positive value places
            // the vtable before the table. The vtable's first short is its length.
            vtablePos = pos - buf.getInt(pos);
            length = buffer.getShort(vtablePos);
        } else {
            length = 0;
            tablePos = 0;
            vtablePos = 0;
        }
        vtableLength = length;
    }

}
