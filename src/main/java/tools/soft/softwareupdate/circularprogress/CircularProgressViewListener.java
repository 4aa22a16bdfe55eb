package tools.soft.softwareupdate.circularprogress;

/**
 * Listener to catch the progress view loading.
 */
public interface CircularProgressViewListener {

    void onAnimationReset();

    /**
     * determinate is true when the view shows a real progress value.
     */
    void onModeChanged(boolean determinate);

    void onProgressUpdate(float progress);

    /**
     * Gives the value the progress animation was heading to.
     */
    void onProgressUpdateEnd(float targetProgress);
}
