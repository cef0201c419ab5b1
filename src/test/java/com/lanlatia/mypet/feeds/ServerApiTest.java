/*
 * Calls every endpoint of the app's Retrofit interface synchronously and checks the fixed data
 * that comes back. The read calls come first. Then a user signs up, and the returned id is used to
 * write, reply to and delete comments on short and long videos, so these steps must run in this
 * order and before the final log-out. body fails the test on any status other than 200, and ids
 * reduces a comment list to ids for membership checks.
 */
package com.lanlatia.mypet.feeds;

import com.lanlatia.mypet.TestSupport;
import com.lanlatia.mypet.model.Language;
import com.lanlatia.mypet.model.comment.Comment;
import com.lanlatia.mypet.network.RetrofitAPI;
import com.lanlatia.mypet.network.RetrofitInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    @Test
    public void everyEndpointAnswersThroughTheAppsClient() throws Exception {
        // Called for its effect before the client is fetched; every page token and id asserted
        // below is what that server answers.
        TestSupport.server();
        RetrofitInterface api = RetrofitAPI.getService();
        // Paging: the first page gives "hot2" as its next-page token, which is then passed to
        // getVideoShort; the long feed goes from "default" to "tr2" the same way.
        assertEquals("hot2", body(api.getVideoShortFirstPage()).getNextPage());
        assertEquals("sv4", body(api.getVideoShort("hot2")).getData().get(0).getVideoId());
        assertEquals("tr2", body(api.getVideoLong("default")).getNextPage());
        assertEquals("lv4", body(api.getVideoLong("tr2")).getData().get(0).getVideoId());
        Language languages = body(api.getLanguage());
        assertEquals(Arrays.asList("en", "vi"), languages.getLanguage());
        assertEquals(Arrays.asList("United States", "Việt Nam"), languages.getCountry());
        assertEquals("sv2", body(api.getShortVideoBylanguage("vi", 1)).getData().get(0).getVideoId());
        assertEquals("sv3", body(api.getSameShortVideo("sv1", 1)).getData().get(0).getVideoId());
        assertEquals("lv3", body(api.getSameLongVideo("lv1", 1)).getData().get(0).getVideoId());
        assertTrue(ids(body(api.getCommentOfVideo("sv1")).getData()).contains(1));
        assertTrue(ids(body(api.getReplyComment("1")).getData()).contains(3));
        assertTrue(ids(body(api.getCommentLongVideo("1")).getData()).contains(11));
        assertTrue(ids(body(api.getReplyCommentLong("11")).getData()).contains(13));

        // The sign-up body is the new user id as a string ("3"), used below both as the author and
        // as the reply target.
        String user = body(api.signUpWithFG("uid-tom", "Tom Baker", "token", null));
        assertEquals("3", user);
        Comment shortComment = body(api.writeCommentShortVideo("sv2", user, "api short"));
        assertEquals("api short", shortComment.getComment());
        // Comment ids are ints, so "" + id makes the String the reply and delete calls take.
        assertEquals("api reply", body(api.writeReplyCommentShort("" + shortComment.getId(), user, "api reply", user, "Tom Baker")).getComment());
        assertTrue(api.deleteCommentShort("" + shortComment.getId()).execute().isSuccessful());
        // The delete is checked through the read path: the removed id must be absent from the
        // video's comment list.
        assertFalse(ids(body(api.getCommentOfVideo("sv2")).getData()).contains(shortComment.getId()));
        Comment longComment = body(api.writeCommentLongVideo("3", user, "api long"));
        assertEquals("api reply", body(api.writeReplyCommentLong("" + longComment.getId(), user, "api reply", user, "Tom Baker")).getComment());
        assertTrue(api.deleteCommentLong("" + longComment.getId()).execute().isSuccessful());
        assertFalse(ids(body(api.getCommentLongVideo("3")).getData()).contains(longComment.getId()));
        assertTrue(api.logOutUser(user).execute().isSuccessful());
    }

    private static <T> T body(Call<T> call) throws Exception {
        Response<T> response = call.execute();
        // The request URL is the failure message, so a failed check names the endpoint that did
        // not answer 200.
        assertEquals(call.request().url().toString(), 200, response.code());
        return response.body();
    }

    private static List<Integer> ids(List<Comment> comments) {
        List<Integer> ids = new ArrayList<>();
        for (Comment comment : comments) {
            ids.add(comment.getId());
        }
        return ids;
    }
}
