/*
 * Wraps an optional ParcelFileDescriptor together with three booleans and a long so they can cross
 * a Parcel in SafeParcel format as fields 2 to 6, which ParcelFileHolderCreator reads back by the
 * same ids. Every accessor and detachStream synchronize on the instance. detachStream hands the
 * descriptor to a stream once and clears it, and writeToParcel reads through the getters, so each
 * field is read under the lock but not all of them together.
 */
package app.parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.InputStream;

public final class ParcelFileHolder extends AbstractSafeParcelable {
    /**
     * Not final because detachStream clears it; null means there was never a descriptor or it has
     * already been handed off.
     */
    public ParcelFileDescriptor descriptor;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final long numericValue;
    public final boolean thirdFlag;
    public static final Parcelable.Creator<ParcelFileHolder> CREATOR;
    
    public final synchronized boolean hasDescriptor() {
        return descriptor != null;
    }
    
    public final synchronized boolean getSecondFlag() {
        return secondFlag;
    }
    
    public final synchronized boolean getThirdFlag() {
        return thirdFlag;
    }
    
    public final synchronized boolean getFirstFlag() {
        return firstFlag;
    }
    
    public ParcelFileHolder(final ParcelFileDescriptor descriptor, final boolean firstFlag, final boolean secondFlag, final long numericValue, final boolean thirdFlag) {
        this.descriptor = descriptor;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.numericValue = numericValue;
        this.thirdFlag = thirdFlag;
    }
    
    public ParcelFileHolder() {
        // Matches the defaults ParcelFileHolderCreator uses for absent fields: no descriptor, all
        // flags false and a value of 0.
        this(null, false, false, 0L, false);
    }
    
    public final synchronized ParcelFileDescriptor getDescriptor() {
        return this.descriptor;
    }
    
    // hands the descriptor over to the returned stream; later calls return null
    public final synchronized InputStream detachStream() {
        if (this.descriptor == null) {
            return null;
        }
        // The AutoCloseInputStream closes the descriptor when the stream is closed, so from here
        // the stream owns it.
        final ParcelFileDescriptor.AutoCloseInputStream autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(this.descriptor);
        // Once the field is cleared, hasDescriptor returns false and writeToParcel passes null for
        // field 2.
        this.descriptor = null;
        return autoCloseInputStream;
    }
    
    public final synchronized long getNumericValue() {
        return numericValue;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // The returned position is needed by finishObjectHeader to fill in the object's total
        // length, so every field write must come between these two calls.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Passing false means no placeholder is written for a null descriptor, so the reader keeps
        // its own null default.
        SafeParcelWriter.writeParcelable(parcel, 2, getDescriptor(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 3, getFirstFlag());
        SafeParcelWriter.writeBoolean(parcel, 4, getSecondFlag());
        SafeParcelWriter.writeLong(parcel, 5, getNumericValue());
        SafeParcelWriter.writeBoolean(parcel, 6, getThirdFlag());
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
    
    static {
        // Parcel looks up this static CREATOR when it rebuilds a ParcelFileHolder.
        CREATOR = new ParcelFileHolderCreator();
    }
}
