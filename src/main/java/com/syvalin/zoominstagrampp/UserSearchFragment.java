/*
 * Search screen that queries a web API for users as text is typed and lists them through
 * UserSearchAdapter. Typing is debounced: each text change cancels the pending Timer, and once the
 * text is longer than three characters a new Timer runs searchUsers after 100 ms. The keyboard's
 * search action runs the search at once. Responses are parsed into InstaUser objects and swapped
 * into the adapter, and a tap on a result goes to the host activity, which must implement
 * OnUserSelectedListener. The request queue is created in onCreateView and stopped in
 * onDestroyView, together with any pending timer.
 */
package com.syvalin.zoominstagrampp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvalin.zoominstapp.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserSearchFragment extends Fragment {
    private OnUserSelectedListener listener;
    private Context context;
    private EditText searchEditText;
    private RecyclerView usersRecyclerView;
    private UserSearchAdapter adapter;
    private final String TAG = UserSearchFragment.class.getSimpleName();
    /**
     * Holds the timer of the latest scheduled search; each Timer has its own background thread,
     * which cancel ends.
     */
    private Timer searchTimer;
    private RequestQueue requestQueue;

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (searchTimer != null) {
                searchTimer.cancel();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // For example, typing "abc" schedules nothing, while "abcd" schedules a search. Each
            // further keystroke cancels it in onTextChanged and schedules a new one here, so only
            // a 100 ms pause in typing sends the request.
            if (editable.length() > 3) {
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the timer's background thread; Volley still delivers the
                        // response and the error on the main thread, where the adapter is updated.
                        searchUsers();
                    }
                }, 100);
            }
        }
    };

    /**
     * Reads the current text, so the query matches what is in the box when the search fires, not
     * when it was scheduled.
     */
    private void searchUsers() {
        String searchKey = searchEditText.getText().toString();
        // The base URL can be overridden with the search.url system property; the query is
        // URI-encoded.
        String requestURL = System.getProperty("search.url", "https://www.instadp.com/api/s2/") + Uri.encode(searchKey);
        requestQueue.add(new StringRequest(Request.Method.GET, requestURL,
                response -> {
                    Log.d(TAG, response);
                    // The body is a quoted JSON string: drop the quotes and the escaping
                    String trimmed = response.replaceAll("\r", "");
                    try {
                        // nextValue returns the decoded string content, whose text is then parsed
                        // as the object that holds the "data" array of users.
                        JSONObject responseJson = new JSONObject(new JSONTokener(trimmed).nextValue().toString());
                        JSONArray jsonUsers = responseJson.getJSONArray("data");
                        UserJsonRootPojo pojo = new UserJsonRootPojo(jsonUsers);
                        // A JSONException leaves the previous results in the list.
                        adapter.setUsers(pojo.getUsers());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Network errors are only logged; the list keeps its previous contents.
                    Log.w(TAG, "error: " + String.valueOf(error));
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending search would otherwise run after the view is gone.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        // A new queue is created in onCreateView, so each view has its own.
        requestQueue.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public UserSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instauser_list, container, false);

        context = view.getContext();
        requestQueue = Volley.newRequestQueue(context);
        searchEditText = view.findViewById(R.id.search_user_editText);
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);

        searchEditText.setOnEditorActionListener((textView, id, keyEvent) -> {
            // The search action runs regardless of the three-character minimum.
            if (id == EditorInfo.IME_ACTION_SEARCH) {
                searchUsers();
                return true;
            }
            return false;
        });

        adapter = new UserSearchAdapter(new ArrayList<>(), listener);
        usersRecyclerView = view.findViewById(R.id.list_users);
        usersRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        usersRecyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement OnUserSelectedListener makes this cast throw
        // ClassCastException.
        listener = (OnUserSelectedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            getArguments().getInt("column-count");
        }
    }

    public interface OnUserSelectedListener {
        void onUserSelected(InstaUser user, View sharedView);
    }
}
