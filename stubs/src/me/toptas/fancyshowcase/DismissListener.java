// Stand-in for me.toptas.fancyshowcase.DismissListener (FancyShowCaseView library, not served): told when a
// showcase overlay goes away.
package me.toptas.fancyshowcase;

public interface DismissListener {

    void onDismiss(String id);

    void onSkipped(String id);
}
