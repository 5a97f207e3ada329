// Stand-in for Huawei's HMF OnFailureListener.
package tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
