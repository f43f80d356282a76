package com.hbisoft.pickit;

/**
 * Stand-in for the PickiT library's callback interface (no registry here serves PickiT):
 * only the three callbacks UploadLicense overrides.
 */
public interface PickiTCallbacks {
    void PickiTonStartListener();

    void PickiTonProgressUpdate(int progress);

    void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider,
                                  boolean wasSuccessful, String Reason);
}
