/*
 * Declares the operations of the training and conference backend together with their callback
 * interfaces. Each operation reports its outcome through a callback parameter rather than a return
 * value. Every callback pairs a success method with an error method carrying a message string. The
 * sign-in list and micro-app list callbacks add onEmpty as a third outcome, separate from a loaded
 * result.
 */
package com.neusoft.snap.train;

import com.neusoft.snap.conference.detail.ConferenceDetailBean;
import com.neusoft.snap.train.activity.ReserveConferenceBean;
import com.neusoft.snap.train.bean.SignInListBean;
import com.neusoft.snap.train.bean.SignUpInfoBean;
import com.neusoft.snap.train.bean.TrainSignUpListBean;
import com.neusoft.snap.train.microapp.ConfMicroAppListBean;
import com.neusoft.snap.train.start.StartConfResultBean;

import org.json.JSONObject;

public interface TrainApi {

    void cancelRegistration(String confId, StringResultCallback callback);

    void leaveRoom(String confId, String userId, SimpleCallback callback);

    void endRoom(String confId, String userId, SimpleCallback callback);

    void confirmAttendance(String confId, StringResultCallback callback);

    void rejectInvite(String confId, StringResultCallback callback);

    /**
     * Hands over the raw JSONObject, leaving parsing to the caller; the final modifier on the
     * parameter does not bind implementors.
     */
    public interface JsonCallback {

        void onResponse(final JSONObject response);

        void onError(String message);
    }

    public interface ConfirmCallback {

        void onSuccess();

        void onFailure(String errorMsg);
    }

    public interface SignUpListCallback {

        void onSignUpListLoaded(TrainSignUpListBean signUpListBean);

        void onError(String errorMsg);
    }

    /**
     * onEmpty lets callers tell an empty list apart from both a loaded list and an error.
     */
    public interface SignInListCallback {

        void onSignInListLoaded(SignInListBean signInListBean);

        void onEmpty();

        void onError(String reason);
    }

    /**
     * Success carries a single String result, shared by registration, attendance, invite, action
     * and sign-up cancellation calls.
     */
    public interface StringResultCallback {
        void onSuccess(String result);

        void onError(String reason);
    }

    public interface ConferenceDetailCallback {

        void onConferenceDetailLoaded(ConferenceDetailBean conferenceDetailBean);

        void onError(String errorMsg);
    }


    public interface PartyStateCallback {

        void onDone();

        void onError(String message);
    }

    /**
     * Success carries no data, so it fits calls that only need to report completion, such as
     * joinRoom, leaveRoom and endRoom.
     */
    public interface SimpleCallback {

        void onComplete();

        void onError(String message);
    }

    public interface StartConferenceCallback {

        void onConferenceStarted(StartConfResultBean startConfResultBean);

        void onError(String reason);
    }

    public interface ReserveConferenceCallback {

        void onReserved(ReserveConferenceBean conferenceBean);

        void onError(String reason);
    }

    /**
     * Reports progress as an int alongside an error path, with no separate completion method.
     */
    public interface ProgressCallback {
        void onProgress(int progress);

        void onError(String reason);
    }

    public interface SignUpInfoCallback {

        void onSignUpInfoLoaded(SignUpInfoBean signUpInfoBean);

        void onError(String reason);
    }

    public interface MicroAppListCallback {

        void onMicroAppListLoaded(ConfMicroAppListBean microAppListBean);

        void onEmpty();

        void onError(String reason);
    }

    /**
     * Paged fetches take a page index and, where present, a page size; fetchSignInList takes only
     * the page.
     */
    void fetchTrainData(String url, int page, int pageSize, JsonCallback callback);

    void fetchSignUpList(String url, int page, int pageSize, SignUpListCallback callback);

    void fetchSignInList(String url, int page, SignInListCallback callback);

    void submitAction(String url, int actionCode, StringResultCallback callback);

    /**
     * Takes every conference setting as a separate argument and reports the result through
     * ConfirmCallback.
     */
    void createConference(String confManagerId, int confType, String title, String subject, long hostId,
                          int timezone, int maxAttendee, String password, boolean enableRecording, long startTime, String confFormat,
                          String desc, ConfirmCallback callback);

    void loadSimpleResult(String apiUrl, SimpleCallback callback);

	void fetchConferenceDetail(String conferenceDetailApi, ConferenceDetailCallback callback);

	void fetchMicroAppList(String microAppListApi, MicroAppListCallback callback);

	void startConference(String confFileId, String userId, StartConferenceCallback callback);

	/**
	 * Unlike createConference, startTime is a boxed Long here, so the signature allows null; it
	 * also adds isEdit and reports through ReserveConferenceCallback.
	 */
	void reserveConference(boolean isEdit, int confType, String title, String subject, long hostId,
						   int timezone, int maxAttendee, String password, boolean enableRecording, Long startTime, String confFormat,
						   ReserveConferenceCallback callback);

	void cancelSignUp(String cancelSingUpApi, StringResultCallback callback);

    void fetchSignUpInfo(String signUpInfoApi, SignUpInfoCallback callback);

	void fetchPartyState(String partyStateApi, PartyStateCallback callback);

    void joinRoom(String confId, String userId, SimpleCallback callback);

    /**
     * User and conference ids are longs here, while joinRoom and leaveRoom take them as strings.
     */
    void signIn(long userId, long confId, String confPwd, ProgressCallback callback);

    void queryTrainStatus(int windowHeight, final ConfirmCallback callback);

}
