/*
 * Checks ParcelFileHolder's Parcel round trip under Robolectric. The first test writes a holder,
 * reads it back, and checks that its flags and number survive and that its descriptor's stream can
 * be taken only once. The second test builds a parcel by hand with SafeParcelWriter, holding one
 * unknown field id and one known id, to show how reading copes with fields it does not know and
 * fields that are absent.
 */
package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelFileHolderTest {
    private static ParcelFileHolder roundTrip(ParcelFileHolder holder) {
        Parcel parcel = Parcel.obtain();
        holder.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the parcel, so it must be rewound before
        // createFromParcel can read anything.
        parcel.setDataPosition(0);
        return ParcelFileHolder.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void holderGoesThroughParcelAndHandsItsStreamOverOnce() throws Exception {
        File file = File.createTempFile("holder", ".txt");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        // Arguments in order: descriptor, first flag, second flag, numeric value, third flag,
        // matching the assertions below.
        ParcelFileHolder read = roundTrip(new ParcelFileHolder(descriptor, true, false, 42L, true));
        // Closing the original descriptor before reading checks that the read holder still yields
        // the bytes 1, 2, 3.
        descriptor.close();

        assertTrue(read.getFirstFlag());
        assertFalse(read.getSecondFlag());
        assertEquals(42L, read.getNumericValue());
        assertTrue(read.getThirdFlag());
        try (InputStream stream = read.detachStream()) {
            assertArrayEquals(new byte[] {1, 2, 3}, stream.readAllBytes());
        }
        // After detachStream the holder reports no descriptor, and a second detach returns null.
        assertFalse(read.hasDescriptor());
        assertNull(read.detachStream());
        assertNull(roundTrip(new ParcelFileHolder(null, true, true, 1L, true)).getDescriptor());
    }

    @Test
    public void unknownFieldIsSkippedAndMissingOnesKeepDefaults() {
        Parcel parcel = Parcel.obtain();
        // finishObjectHeader records the object's size after its fields are written, so the reader
        // knows where it ends.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Field id 9 is unknown to the reader; id 5 carries the numeric value, as the assertion on
        // 7 shows.
        SafeParcelWriter.writeString(parcel, 9, "unknown", false);
        SafeParcelWriter.writeLong(parcel, 5, 7L);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);

        ParcelFileHolder read = ParcelFileHolder.CREATOR.createFromParcel(parcel);
        assertEquals(7L, read.getNumericValue());
        assertFalse(read.getFirstFlag());
        assertNull(read.getDescriptor());
    }
}
