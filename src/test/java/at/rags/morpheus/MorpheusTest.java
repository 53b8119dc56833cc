/*
 * Robolectric tests of Morpheus. The static block registers the markers and spots types before any
 * parsing, so those type names map to Marker and Spot. One test parses a marker whose spot comes
 * from included, a list with its meta, and an error document. The other writes a marker with
 * createJson and checks the spot linkage, its null form, and that no attribute is null.
 */
package at.rags.morpheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellavo.android.xamoomcustomerapi.mapping.Marker;
import com.bellavo.android.xamoomcustomerapi.mapping.Spot;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Morpheus: parsing resources with included, lists with meta and errors; writing relationships. */
@RunWith(RobolectricTestRunner.class)
public class MorpheusTest {
  private final Morpheus morpheus = new Morpheus();

  static {
    Deserializer.registerResourceClass("markers", Marker.class);
    Deserializer.registerResourceClass("spots", Spot.class);
  }

  /**
   * Lets the JSON be written with single quotes inside Java strings: each ' becomes ", so {'a':1}
   * becomes {"a":1}.
   */
  private static String json(String text) {
    return text.replace('\'', '"');
  }

  @Test
  public void parsesIncludedSpotListMetaAndErrors() {
    // The relationship gives only type and id s1; the name and location must come from the
    // included entry with that type and id.
    Marker marker = (Marker) morpheus.parse(json("{'data':{'type':'markers','id':'m1',"
        + "'attributes':{'qr':'q1'},'relationships':{'spot':{'data':{'type':'spots','id':'s1'}}}},"
        + "'included':[{'type':'spots','id':'s1','attributes':{'name':'Dom',"
        + "'location':{'lat':48.2,'lon':16.3}}}]}")).getResource();
    assertEquals("q1", marker.getQr());
    assertEquals("s1", marker.getSpot().getId());
    assertEquals("Dom", marker.getSpot().getName());
    assertEquals(16.3, marker.getSpot().getLocation().getLon(), 1e-9);

    JsonApiObject list = morpheus.parse(json("{'data':[{'type':'spots','id':'a'},"
        + "{'type':'spots','id':'b'}],'meta':{'cursor':'2','has-more':true}}"));
    assertEquals("b", list.getResources().get(1).getId());
    assertEquals("2", list.getMeta().get("cursor"));
    // has-more comes back as the Boolean true, not the string "true".
    assertEquals(true, list.getMeta().get("has-more"));

    Error error = morpheus.parse(json("{'errors':[{'status':'401','detail':'No token.'}]}"))
        .getErrors().get(0);
    assertEquals("401", error.getStatus());
    assertEquals("No token.", error.getDetail());
  }

  @Test
  public void createJsonWritesSpotOrNullSpotAndNoNullAttributes() {
    Marker marker = new Marker();
    marker.setId("m1");
    Spot spot = new Spot();
    spot.setId("s1");
    marker.setSpot(spot);
    // With a spot set, the linkage holds only the type and the id.
    assertEquals(json("{'type':'spots','id':'s1'}"), spotData(marker).toString());

    // The spot linkage becomes JSON null rather than the relationship key being dropped.
    marker.addRelationshipToNull("spot");
    assertTrue(spotData(marker).isJsonNull());
    JsonObject data = write(marker);
    assertEquals("m1", data.get("id").getAsString());
    for (Map.Entry<String, JsonElement> attribute : data.getAsJsonObject("attributes").entrySet()) {
      assertFalse(attribute.getKey(), attribute.getValue().isJsonNull());
    }
    // The spot is written only as a relationship, never also as an attribute.
    assertFalse(data.getAsJsonObject("attributes").has("spot"));
  }

  private JsonObject write(Marker marker) {
    JsonApiObject object = new JsonApiObject();
    object.setResource(marker);
    String text = morpheus.createJson(object, false);
    // Only the data member of the written document is returned for the checks.
    return JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("data");
  }

  private JsonElement spotData(Marker marker) {
    return write(marker).getAsJsonObject("relationships").getAsJsonObject("spot").get("data");
  }
}
