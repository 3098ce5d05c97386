package unnamed;

/**
 * Hands the picked language position to the profile screen.
 */
public final class LanguageSelectListener implements ActionCallbacks.ActionListener {
    public final ProfileFragment fragment;
    public final String currentLanguage;

    public LanguageSelectListener(ProfileFragment fragment, String currentLanguage) {
        this.fragment = fragment;
        this.currentLanguage = currentLanguage;
    }

    @Override
    public void onItemSelected(int position) {
        fragment.onLanguageSelected(currentLanguage, position);
    }
}
