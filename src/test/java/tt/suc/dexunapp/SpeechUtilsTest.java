package tt.suc.dexunapp;

import static org.junit.Assert.assertEquals;
import static tt.suc.dexunapp.TestSupport.tts;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechUtilsTest {

    @Test
    public void speaksChineseThroughEngine() throws Exception {
        TestSupport.startMain();
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.CHINA, tts().getCurrentLanguage());
        assertEquals(0, SpeechUtils.getInstance(TestSupport.app()).speakText("你好"));
        assertEquals("你好", tts().getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, tts().getQueueMode());
    }

    @Test
    public void speakVoiceSaysRoomNumberInChinese() throws Exception {
        DexunXiaomiActivity activity = TestSupport.startMain().get();
        activity.speakVoice("208房上钟", 1);
        assertEquals("二0八房上钟", tts().getLastSpokenText());
        assertEquals(-1, activity.speakVoice("好", 1));
    }
}
