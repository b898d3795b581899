/*
 * Feeds AudioCardReader a raw two-byte serial frame and checks, through a listener that only
 * records onSerial values, that the reader reports an ERROR CardResult. The second byte of the
 * frame appears in the failure text.
 */
package com.hf.pay.cardreader.device;

import static org.junit.Assert.assertEquals;

import com.hf.pay.cardreader.modle.CardResult;
import com.hf.pay.cardreader.modle.ResultStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCardReaderTest {

    /**
     * Collects every value passed to onSerial, in arrival order.
     */
    private final List<CardResult<?>> serials = new ArrayList<>();
    private final ReaderListener listener = new ReaderListener() {
        public <T> void onDetect(T value) {}
        public <T> void onConnect(T value) {}
        public <T> void onSerial(T value) { serials.add((CardResult<?>) value); }
        public <T> void onResult(T value) {}
        public void onTimeout() {}
        public <T> void onMessage(T value) {}
    };

    @Test
    public void serialFrameWithErrorStatusIsAFailure() {
        new AudioCardReader(RuntimeEnvironment.getApplication(), listener).onData(new byte[]{64, 3});
        assertEquals(ResultStatus.ERROR, serials.get(0).getStatus());
        // The 3 in the text is the second byte of the frame given to onData.
        assertEquals("SN Failure:3", serials.get(0).getValue());
    }
}
