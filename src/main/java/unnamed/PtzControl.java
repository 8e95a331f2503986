package unnamed;

/**
 * A camera that can pan, tilt and zoom. Positions run from the camera's minimum to its maximum;
 * the by-methods move by a step, the speed setters drive towards a position.
 */
public interface PtzControl
{
    public boolean isPanSupported();
    public boolean isTiltSupported();
    public boolean isZoomSupported();

    public float getPan();
    public float getMinPan();
    public float getMaxPan();
    public float getPanStep();
    public void panBy(float amount);
    public void setPanSpeed(float pan);

    public float getTilt();
    public float getMinTilt();
    public float getMaxTilt();
    public float getTiltStep();
    public void tiltBy(float amount);
    public void setTiltSpeed(float tilt);

    public float getZoom();
    public float getMinZoom();
    public float getMaxZoom();
    public float getZoomStep();
    public void zoomBy(float amount);
    public void setZoomSpeed(float zoom);
}
