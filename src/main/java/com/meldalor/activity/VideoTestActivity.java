/*
 * Plays a live video for the event whose TV id arrives in the intent, and refuses to start without
 * one. VideoTestTask works in the background only for an authorized user. It reads the server time
 * from an XML feed and builds a signed request URL from that time, the partner id, the client
 * code, the event id and a seed. From the reply it takes the first streamLaunchCode value that
 * starts with "http". onFinish plays that URL, or shows an error toast and closes the screen.
 * Player errors end the same way, and the progress bar hides once the player is prepared.
 */
package com.meldalor.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.model.VideoResponse;
import com.meldalor.task.BaseTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;

import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoTestActivity extends MeldalorActivity {

    /**
     * The value must be a non-zero int; 0 is treated as missing.
     */
    public static final String EXTRA_EVENT_TV_ID = "extra.event_tv_id";

    public VideoView videoView;
    public ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_test);

        videoView = (VideoView)findViewById(R.id.video_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Hides the progress bar once the player is ready to start playback.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Returning true tells the player the error was handled, so no completion callback
            // follows.
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(VideoTestActivity.this, getString(R.string.tv_video_error_text), Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });

        // 0 is getIntExtra's default, so a missing extra and an explicit 0 both throw and abort
        // creation.
        int tvId = getIntent().getIntExtra(EXTRA_EVENT_TV_ID, 0);
        if (tvId == 0) {
            throw new RuntimeException("No event tv id in VideoActivity found");
        } else {
            VideoTestTask testTask = new VideoTestTask(tvId);
            testTask.execute();
        }
    }

    private class VideoTestTask extends BaseTask<VideoResponse> {

        private final int tvId;

        public VideoTestTask(int tvId) {
            super(VideoTestActivity.this, true, true, false);
            this.tvId = tvId;
        }

        @Override
        protected void onFinish(VideoResponse response) {
            // url is null when the user is not authorized, when fetching or parsing fails, or when
            // no stream value starts with "http".
            if (response.url != null) {
                videoView.setVideoPath(response.url);
                videoView.start();
            } else {
                Toast.makeText(VideoTestActivity.this, getString(R.string.tv_video_error_text), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected VideoResponse doInBackground(Void... voids) {
            // Returned with a null url whenever no stream is found.
            VideoResponse response = new VideoResponse();
            try {
                String timeUrl = getString(R.string.get_translation_server_time_url);
                String partnerId = getString(R.string.perform_partner_id);
                String partnerSeed = getString(R.string.perform_partner_seed);

                Authorization auth = Authorization.getInstance();
                // Unauthorized users skip all network work and get the empty response.
                if (auth != null && auth.isAuthorized()) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setIgnoringElementContentWhitespace(true);
                    // Do not resolve external entities in remote XML, where the parser supports it
                    try {
                        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder builder = dbf.newDocumentBuilder();

                    // Fetches and parses the time feed directly from its URL.
                    Document doc = builder.parse(timeUrl);

                    doc.getDocumentElement().normalize();
                    NodeList timeNodes = doc.getDocumentElement().getChildNodes();
                    // The time is read from attributes on the root's first child; any missing node
                    // or attribute throws and ends in the catch below.
                    NamedNodeMap attributes = timeNodes.item(0).getAttributes();
                    String year = attributes.getNamedItem("year").getNodeValue();
                    String month = attributes.getNamedItem("month").getNodeValue();
                    String day = attributes.getNamedItem("day").getNodeValue();
                    String hour = attributes.getNamedItem("hour").getNodeValue();
                    String minute = attributes.getNamedItem("minute").getNodeValue();

                    StringBuilder url = new StringBuilder(getString(R.string.get_translation_url));
                    // partnerId is appended straight after the resource URL; the other parameters
                    // follow with & separators.
                    url.append(partnerId);
                    url.append("&eventId=").append(tvId);
                    url.append("&userId=").append(auth.getClientCode());
                    url.append("&key=");

                    // Key: Base64 of the MD5 over server time, partner id, client code, event id and seed
                    StringBuilder rawKey = new StringBuilder(year + month + day + hour + minute);
                    // Shape: time digits, then "_partnerId_clientCode_tvId", then the seed with no
                    // separator before it.
                    rawKey
                            .append("_").append(partnerId)
                            .append("_").append(auth.getClientCode())
                            .append("_").append(tvId).append(partnerSeed);

                    String key = HttpUtil.md5(rawKey.toString());
                    // The MD5 hex text is decoded back to its 16 raw bytes, so Base64 encodes the
                    // digest itself and gives 24 characters, not the 44 the 32-char hex text would
                    // give.
                    byte[] bytes = Hex.decodeHex(key.toCharArray());
                    bytes = Base64.encodeBase64(bytes);
                    String encodedKey = new String(bytes);

                    // URL-encoding is needed because Base64 output can contain +, / and =.
                    url.append(URLEncoder.encode(encodedKey, "UTF-8"));

                    doc = builder.parse(url.toString());

                    NodeList propNodes = doc.getDocumentElement().getElementsByTagName("streamLaunchCode");

                    for (int i = 0; i < propNodes.getLength(); i++) {
                        Node node = propNodes.item(i);
                        // Takes the value of each element's second child node; the first one
                        // starting with "http" wins and is returned at once.
                        String value = node.getChildNodes().item(1).getNodeValue();
                        if (value.startsWith("http")) {
                            response.url = value;
                            return response;
                        }
                    }
                }
            } catch (Exception e) {
                // Any network, parse or lookup failure is only logged; the response comes back
                // with a null url, and onFinish then shows the error toast.
                Log.e("Meldalor", "Error parsing response from Perform", e);
            }
            return response;
        }
    }
}
