package app.parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads what ParcelFileHolder.writeToParcel writes. The field ids 2 to 6 must stay in step with
 * that writer.
 */
public final class ParcelFileHolderCreator implements Parcelable.Creator {
    
    @Override
    public final Object[] newArray(final int size) {
        return new ParcelFileHolder[size];
    }
    
    @Override
    public final Object createFromParcel(final Parcel in) {
        // The loop below reads fields until the parcel position reaches this value, which is then
        // passed to ensureAtEnd.
        final int validateObjectHeader = SafeParcelReader.validateObjectHeader(in);
        ParcelFileDescriptor descriptor = null;
        // A field missing from the parcel keeps these defaults: null, false and 0.
        boolean firstFlag = false;
        boolean secondFlag = false;
        long numericValue = 0L;
        boolean thirdFlag = false;
        
        // Fields are matched by id, not by position, so their order in the parcel does not matter.
        while (in.dataPosition() < validateObjectHeader) {
            final int readHeader = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 2: {
                    descriptor = SafeParcelReader.createParcelable(in, readHeader, ParcelFileDescriptor.CREATOR);
                    break;
                }
                case 3: {
                    firstFlag = SafeParcelReader.readBoolean(in, readHeader);
                    break;
                }
                case 4: {
                    secondFlag = SafeParcelReader.readBoolean(in, readHeader);
                    break;
                }
                case 5: {
                    numericValue = SafeParcelReader.readLong(in, readHeader);
                    break;
                }
                case 6: {
                    thirdFlag = SafeParcelReader.readBoolean(in, readHeader);
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField(in, readHeader);
                    break;
                }
            }
        }
        
        SafeParcelReader.ensureAtEnd(in, validateObjectHeader);
        return new ParcelFileHolder(descriptor, firstFlag, secondFlag, numericValue, thirdFlag);
    }
}
