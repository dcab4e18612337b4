/*
 * Saved view state that carries, besides the parent's super state, a map from string keys to
 * Bundles so that several parts can each store their own state. writeToParcel writes the super
 * state, the entry count, a key array and a Bundle array. The parcel constructor reads them back
 * in the same order and rebuilds the map.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * A parcelable saved state which contains state of the extending classes.
 */
public final class ExtendableSavedState extends AbsSavedState {
  public final SimpleArrayMap<String, Bundle> states;

  /** 创建解析器 */
  public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
      new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
          return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
          // Without a class loader, null is passed on to the constructor and used for reading the
          // super state.
          return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
          return new ExtendableSavedState[size];
        }
      };

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ExtendableSavedState{");
    sb.append(Integer.toHexString(System.identityHashCode(this))).append(" states=")
        .append(states).append("}");
    return sb.toString();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeParcelable(getSuperState(), flags);

    // 拆分为键数组和值数组写入
    int size = this.states.size();
    // The count is written before the arrays so the reader can size them before reading.
    out.writeInt(size);
    String[] ss = new String[size];
    Bundle[] bundles = new Bundle[size];
    for (int i = 0; i < size; i++) {
      ss[i] = this.states.keyAt(i);
      bundles[i] = this.states.valueAt(i);
    }
    out.writeStringArray(ss);
    out.writeTypedArray(bundles, 0);
  }

  /**
   * Must read exactly what writeToParcel wrote, in order: super state, count, keys, Bundles.
   * keys[i] pairs with bundles[i] when the map is rebuilt.
   */
  public ExtendableSavedState(Parcel source, ClassLoader loader) {
    super(source, loader);

    // 读取键数组和值数组并重新组成Map
    final int size = source.readInt();
    String[] keys = new String[size];
    source.readStringArray(keys);
    Bundle[] bundles = new Bundle[size];
    source.readTypedArray(bundles, Bundle.CREATOR);

    states = new SimpleArrayMap<>(size);
    for (int i = 0; i < size; i++) {
      states.put(keys[i], bundles[i]);
    }
  }
}
