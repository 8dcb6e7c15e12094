package com.garsavio.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import com.garsavio.interfaces.IRxEvent;
import com.garsavio.services.deviceservice.ServiceEventQueue;
import com.garsavio.util.AndroidHardwareKeyConverter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The rules the protocol's calls and events rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    private static MessageReader Reader(String text, boolean clearMultiplePackets) {
        MessageReader reader = new MessageReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        reader.setClearMultiplePackets(clearMultiplePackets);
        return reader;
    }

    @Test
    public void RepeatedPacketsRunOnceUnlessEveryPacketCounts() throws Exception {
        String packets = "{\"Id\":1}\n{\"Id\":1}\n\n{\"Id\":2}\n{\"Id\":1}\n";
        MessageReader clearing = Reader(packets, true);
        assertEquals("{\"Id\":1}", clearing.ReadMessage());
        assertEquals("{\"Id\":2}", clearing.ReadMessage());
        assertEquals("{\"Id\":1}", clearing.ReadMessage());
        assertNull(clearing.ReadMessage());

        MessageReader keeping = Reader(packets, false);
        for (String expected : new String[]{"{\"Id\":1}", "{\"Id\":1}", "{\"Id\":2}", "{\"Id\":1}"})
            assertEquals(expected, keeping.ReadMessage());
    }

    public static class Point {
        public int X = 3;
        public double Y = Double.NaN;
        public static int Ignored = 9;
    }

    @Test
    public void ValuesConvertBothWays() throws Exception {
        Properties event = new Properties();
        event.put("Screenshot", new byte[]{1, 2, 3});
        event.put("Tree", new ArrayList<>(Arrays.asList(1, "two", new Point())));
        event.put("EventType", "EventX");
        JSONObject message = new JSONObject(new EventWriter().CreatePattern("EventX", "EventType", "Screenshot", "Tree", "Missing").Apply(event));
        assertEquals("EventX", message.getString("Event"));
        assertEquals("AQID", message.getString("Screenshot"));
        assertFalse(message.has("Missing"));
        JSONObject point = message.getJSONArray("Tree").getJSONObject(2);
        assertEquals(3, point.getInt("X"));
        assertEquals("NaN", point.getString("Y"));
        assertFalse(point.has("Ignored"));

        Object parsed = MessageReader.FromJson(new JSONArray("[1, 2.5, true, null, \"s\", {\"a\": [1], \"b\": null}]"));
        ArrayList<?> list = (ArrayList<?>) parsed;
        assertEquals(Integer.valueOf(1), list.get(0));
        assertEquals(Double.valueOf(2.5), list.get(1));
        assertEquals(Boolean.TRUE, list.get(2));
        assertNull(list.get(3));
        Properties object = (Properties) list.get(5);
        assertEquals(Collections.singletonList(1), object.get("a"));
        assertFalse(object.containsKey("b"));
    }

    static class SampleMethod extends ValidateableMethod {
        SampleMethod() {
            Contract(Integer.class, Object.class, Double.class);
        }

        @Override
        public Object Call(ArrayList<Object> parameters) {
            return null;
        }
    }

    @Test
    public void ContractsCheckCountAndTypes() throws Exception {
        SampleMethod method = new SampleMethod();
        assertEquals("Sample", method.GetName());
        method.Validate(new ArrayList<>(Arrays.asList(1, null, 2.0)));
        for (List<Object> wrong : Arrays.<List<Object>>asList(Arrays.asList(1, null), Arrays.asList(1, null, 2), Arrays.asList("1", "x", 2.0))) {
            try {
                method.Validate(new ArrayList<>(wrong));
                fail("accepted " + wrong);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().startsWith("Sample"));
            }
        }
    }

    @Test
    public void AggregatedEventsKeepTheLastAndFireOnDemand() throws Exception {
        ServiceEventQueue queue = new ServiceEventQueue();
        EventAggregator aggregator = new EventAggregator();
        IRxEvent first = Properties::new;
        IRxEvent last = Properties::new;
        aggregator.Enqueue(first, 200, queue);
        aggregator.Enqueue(last, 200, queue);
        Thread.sleep(500);
        assertEquals(Collections.singletonList(last), queue.GetEvents());

        aggregator.Enqueue(first, 60000, queue);
        EventAggregator.FireAllOpenEvents();
        assertEquals(Arrays.asList(last, first), queue.GetEvents());
        aggregator.SendNow();
        assertEquals(2, queue.GetEvents().size());
    }

    @Test
    public void KeyNamesAndCodesConvertBothWays() {
        assertEquals("VolumeUp", AndroidHardwareKeyConverter.Convert(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, AndroidHardwareKeyConverter.Convert("volume_up"));
        assertEquals(KeyEvent.KEYCODE_BACK, AndroidHardwareKeyConverter.Convert("Back"));
        assertEquals(KeyEvent.KEYCODE_UNKNOWN, AndroidHardwareKeyConverter.Convert("NoSuchKey"));
    }
}
