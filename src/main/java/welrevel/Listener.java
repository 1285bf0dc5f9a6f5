/*
 * Gesture callbacks; each detector raises only some of them.
 */
package welrevel;

public interface Listener {

    void onShakeDetected();

    void onTakeFromTable();

    void onWaveHandOverSensor();

    void faceDown();

    void inPocket();
}
