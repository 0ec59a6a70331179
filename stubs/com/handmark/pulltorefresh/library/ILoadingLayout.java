// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library): what callers may
// change on the loading rows shown above and below the list.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
