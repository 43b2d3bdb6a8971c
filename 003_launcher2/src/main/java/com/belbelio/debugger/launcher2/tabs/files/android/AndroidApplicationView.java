package com.belbelio.debugger.launcher2.tabs.files.android;

import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.tabs.files.UIFactory;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Android application file panel
 */
public class AndroidApplicationView
{
    // Filter strings for Applications
    private static final String[] filterNames = new String[] { AndroidFileGroup.M_APK_FILES, AndroidFileGroup.M_ALL_FILES };

    // Filter extensions for apk files
    private static final String[] filterExtns = new String[] { "*.apk", "*.*" };
    /**
     * Index into the parallel filterNames/filterExtns arrays; 0 picks the "*.apk" filter, and it
     * must stay within both arrays.
     */
    private static final int defaultFilter  = 0;

    private Text applicationDir;
    private Text apkFile;

    /**
     * Builds two rows, each giving the parent a label and a panel. Both panels share one
     * GridLayout object, so changing grid changes both rows.
     */
    public AndroidApplicationView(Composite parent)
    {
        // Layout for the 2 sets of entry field, label, browse and workspace buttons
        GridLayout grid = GridLayoutFactory.swtDefaults().numColumns(7).create();
        grid.marginHeight = 1;

        // row 1 - line label for the application directory field
        Label label = new Label(parent, SWT.NONE);
        label.setText(AndroidFileGroup.M_ANDROID_APPLICATION_DIR_LABEL);

        Composite dirPanel = new Composite(parent, SWT.NONE);
        dirPanel.setLayout(grid);
        // This GridData is shared by the panel and the directory field until the field gets its
        // own below.
        GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        dirPanel.setLayoutData(layoutData);

        // row 1 - the application directory entry field.
        applicationDir = new Text(dirPanel, SWT.BORDER);
        applicationDir.setLayoutData(layoutData);

        label.setToolTipText(AndroidFileGroup.M_ANDROID_APPLICATION_DIR_TOOLTIP);
        dirPanel.setToolTipText(AndroidFileGroup.M_ANDROID_APPLICATION_DIR_TOOLTIP);
        applicationDir.setToolTipText(AndroidFileGroup.M_ANDROID_APPLICATION_DIR_TOOLTIP);

        HelpContextIDs.register(applicationDir, "com.belbelio.debugger.launcher2.HELPID_FILE_ANDROID_PACKAGE");

        // row 1 - the application directory browse button
        UIFactory.createDirectoryBrowseButton(dirPanel, applicationDir);
        // row 1 - the application directory workspace button
        UIFactory.createDirectoryWorkspaceButton(dirPanel, applicationDir);

        // row 2 - line label for the apk file field
    	label = new Label(parent, SWT.NONE);
    	label.setText(AndroidFileGroup.M_ANDROID_APK_FILE_LABEL);

        Composite apkPanel = new Composite(parent, SWT.NONE);
    	apkPanel.setLayout(grid);
        layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        apkPanel.setLayoutData(layoutData);


        // row 2 - the apk file entry field
        apkFile = new Text(apkPanel, SWT.BORDER);
        apkFile.setLayoutData(layoutData);

        label.setToolTipText(AndroidFileGroup.M_ANDROID_APK_FILE_TOOLTIP);
        apkPanel.setToolTipText(AndroidFileGroup.M_ANDROID_APK_FILE_TOOLTIP);
        apkFile.setToolTipText(AndroidFileGroup.M_ANDROID_APK_FILE_TOOLTIP);

        HelpContextIDs.register(apkFile, "com.belbelio.debugger.launcher2.HELPID_FILE_ANDROID_PACKAGE");

        // set the width of the apk and applicationDir fields.

        layoutData = new GridData();
        layoutData.grabExcessVerticalSpace = false;
        layoutData.grabExcessHorizontalSpace = false;
        layoutData.horizontalAlignment = GridData.BEGINNING;
        layoutData.horizontalSpan = 5;
        layoutData.verticalAlignment = SWT.CENTER;
        layoutData.widthHint = 450;

        // Both fields share this GridData. A span of 5 in the 7-column panel leaves 5 + 1 + 1 = 7,
        // one column each for the browse and workspace buttons added after it.
        applicationDir.setLayoutData(layoutData);
        apkFile.setLayoutData(layoutData);

        // row 2 - the browse button
        UIFactory.createFileBrowseButton(apkPanel, apkFile, filterNames, filterExtns, defaultFilter);

        // row 2 - the workspace button
        UIFactory.createWorkspaceButton(apkPanel, apkFile);
    }

    /**
     * Listener to indicate when the contents of the DIR Text field changes
     */
    public void setListener(ModifyListener listener)
    {
        // Only the directory field is watched here. Edits to the apk field need
        // setApkDirtyListener.
        applicationDir.addModifyListener(listener);
    }

    public void setApkText(String apk)
    {
        // A null value keeps the current text instead of clearing it.
        if (apk != null) {
            apkFile.setText(apk);
        }
    }

    public void setDirText(String appDir)
    {
        if (appDir != null) {
            applicationDir.setText(appDir);
        }
    }

    /**
     * Returns the text as typed, with any Eclipse variables left in.
     */
    public String getDirTextRaw()
    {
        return applicationDir.getText();
    }

    /**
     * Applies LaunchHelper's Eclipse-variable substitution to the typed text.
     */
    public String getDirTextResolved()
    {
        return LaunchHelper.getStringWithSubsitutiedEclispeVars(applicationDir.getText());
    }

    public String getApkTextRaw()
    {
        return apkFile.getText();
    }

    public String getApkTextResolved()
    {
        return LaunchHelper.getStringWithSubsitutiedEclispeVars(apkFile.getText());
    }

    /**
     * Listener to indicate when the contents of the apk field changes
     */
    public void setApkDirtyListener(ModifyListener listener)
    {
        apkFile.addModifyListener(listener);
    }
}
