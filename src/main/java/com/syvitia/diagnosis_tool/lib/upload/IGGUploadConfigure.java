package com.syvitia.diagnosis_tool.lib.upload;

import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitBean;

/**
 * What one upload sends: the player and game, the device info and reports (JSON text) and the
 * attachment file paths (each list may be null), the fields of the submission it becomes.
 */
public class IGGUploadConfigure extends IGGSubmitBean {
}
