// Stand-in for the IM SDK's gomobile callback package (written from the app's call sites).
package open_im_sdk_callback;

public interface Base {
    void onError(int code, String msg);

    void onSuccess(String data);
}
