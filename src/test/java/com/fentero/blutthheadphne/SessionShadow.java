package com.fentero.blutthheadphne;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Robolectric's AudioEffect shadow misses SDK 35's native_setup, so it keeps neither the effects
 * nor their sessions; this one keeps both, and the rest of its parameter store.
 */
@Implements(AudioEffect.class)
public class SessionShadow extends ShadowAudioEffect {
    /**
     * This list is static, so it outlives a test unless cleared.
     */
    static final List<AudioEffect> live = new ArrayList<>();
    @RealObject
    AudioEffect effect;
    int session;

    /**
     * The signature must match SDK 35's native method exactly, or Robolectric binds nothing. A
     * non-success code would make the AudioEffect constructor throw.
     */
    @Implementation
    protected int native_setup(Object self, String type, String uuid, int priority, int audioSession, int deviceType,
                               String deviceAddress, int[] id, Object[] desc, Parcel attribution, boolean probe) {
        session = audioSession;
        live.add(effect);
        return AudioEffect.SUCCESS;
    }

    @Override
    @Implementation
    protected void native_release() {
        // The effect is removed before the base release, so live holds only effects not yet
        // released.
        live.remove(effect);
        super.native_release();
    }

    /**
     * The equaliser's defaults, as Robolectric's own shadow gives them: five bands, no presets. A
     * test may give it fewer bands; like a device's, it then refuses a level for a band it lacks.
     */
    @Implements(Equalizer.class)
    public static class EqualizerShadow extends SessionShadow {
        /**
         * This is static, so a test that lowers it changes every equaliser made afterwards.
         */
        static short bands = 5;

        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // AudioEffect packs the parameter id and the band index as ints in native byte order.
            ByteBuffer parameter = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
            if (parameter.getInt(0) == Equalizer.PARAM_BAND_LEVEL && parameter.getInt(4) >= bands) {
                return AudioEffect.ERROR_BAD_VALUE;
            }
            return super.native_setParameter(psize, param, vsize, value);
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The whole buffer must match, so only a key that is the bare parameter id takes these
            // defaults.
            if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_NUM_BANDS)))) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray(bands)));
            }
            if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_GET_NUM_OF_PRESETS)))) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
            }
            return Optional.empty();
        }
    }
}
