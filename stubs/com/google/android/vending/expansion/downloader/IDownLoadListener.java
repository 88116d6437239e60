// Stand-in for the expansion-file (OBB) client's listener (app-store client; no registry here serves it).
package com.google.android.vending.expansion.downloader;

import java.util.List;

public interface IDownLoadListener {
    void failed(int code);

    void success(List<ObbFileInfo> list);
}
