/*
 * Checks TtsPlugin's speak action against Robolectric's TextToSpeech shadow: empty options are
 * refused, and after the init callback reports success, given text is spoken and the locale string
 * is turned into the engine's language.
 */
package bingo.touch.plugin;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import bingo.touch.Bridge;
import bingo.touch.template.TemplateActivity;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TtsPluginTest {
	@Test
	public void speak() throws Exception {
		// Marks Locale.CHINA as available in the shadow before any engine is created.
		ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
		TemplateActivity a = Bridge.start(TemplateActivity.class, new Intent());
		String id = Bridge.call(a.appView, "TtsPlugin", "speak", new JSONObject());
		// An empty options object carries no text or locale and is answered with this message.
		assertEquals("ERR_INVALID_OPTIONS", Bridge.result(a.appView, id).message);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Fires the engine's init listener with SUCCESS before the speak calls that must work.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		id = Bridge.call(a.appView, "TtsPlugin", "speak", new JSONObject("{text:'你好',locale:'zh-CN'}"));
		Bridge.Result r = Bridge.result(a.appView, id);
		assertEquals(r.toString(), true, r.success);
		assertEquals("你好", tts.getLastSpokenText());
		assertEquals(Locale.CHINA, tts.getCurrentLanguage());
		id = Bridge.call(a.appView, "TtsPlugin", "speak", new JSONObject("{text:'好',locale:'zh'}"));
		assertEquals(true, Bridge.result(a.appView, id).success);
		assertEquals(new Locale("zh"), tts.getCurrentLanguage());
	}
}
