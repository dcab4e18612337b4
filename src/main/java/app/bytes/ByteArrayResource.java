/*
 * Wraps a byte array as a Glide Resource whose size is the array length; recycle does nothing.
 */
package app.bytes;

import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

/**
 * A resource implementation wrapping an in memory byte array.
 */
public final class ByteArrayResource implements Resource<byte[]> {
  public final byte[] data;

  public ByteArrayResource(byte[] data) {
    // A null array fails here with NullPointerException instead of on first use.
    this.data = Objects.requireNonNull(data, "Argument must not be null");
  }

  @Override
  public Class<byte[]> getResourceClass() {
    return byte[].class;
  }

  @Override
  public byte[] get() {
    return data;
  }

  @Override
  public final int getSize() {
    return data.length;
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
