/*
 * Rebuilds a ParcelFileHolder from a SafeParcel-encoded Parcel by reading field headers up to the
 * end the object header gives. Field ids 2 to 6 map to the descriptor, first flag, second flag,
 * long value and third flag, matching ParcelFileHolder.writeToParcel.
 */
package app.parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelFileHolderCreator implements Parcelable.Creator {
    
    @Override
    public final Object[] newArray(final int size) {
        // Called by Parcel when it reads typed arrays; the slots start out null.
        return new ParcelFileHolder[size];
    }
    
    @Override
    public final Object createFromParcel(final Parcel in) {
        // The loop below reads fields until the parcel position reaches this value, which is then
        // passed to ensureAtEnd.
        final int end = SafeParcelReader.validateObjectHeader(in);
        // These defaults stand for any field the writer left out, such as a null descriptor.
        ParcelFileDescriptor descriptor = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        long numericValue = 0L;
        boolean thirdFlag = false;
        
        while (in.dataPosition() < end) {
            final int header = SafeParcelReader.readHeader(in);
            // The field id is encoded in the header, and the same header tells each read method
            // how many bytes the field takes.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2: {
                    descriptor = SafeParcelReader.createParcelable(in, header, ParcelFileDescriptor.CREATOR);
                    break;
                }
                case 3: {
                    firstFlag = SafeParcelReader.readBoolean(in, header);
                    break;
                }
                case 4: {
                    secondFlag = SafeParcelReader.readBoolean(in, header);
                    break;
                }
                case 5: {
                    numericValue = SafeParcelReader.readLong(in, header);
                    break;
                }
                case 6: {
                    thirdFlag = SafeParcelReader.readBoolean(in, header);
                    break;
                }
                default: {
                    // Skipping ids it does not know lets a parcel with extra fields still be read
                    // without losing its place.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
                }
            }
        }
        
        // Makes sure the reads ended exactly at the end the header gave; otherwise
        // SafeParcelReader throws instead of returning a partly read object.
        SafeParcelReader.ensureAtEnd(in, end);
        return new ParcelFileHolder(descriptor, firstFlag, secondFlag, numericValue, thirdFlag);
    }
}
