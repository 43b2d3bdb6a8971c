/*
 * Shows a dialog for editing a working copy of a configuration through a trace source panel and a
 * channels panel, with Import, Export and Revert buttons beside OK and Cancel. validate asks each
 * panel in turn and shows the first error, disables OK and Export while an error exists, and
 * refreshes a read-only summary line. traceSourceChanged, pageSizeChanged and charWidthChanged
 * revalidate after a change. Import and export use an XML file whose root element wraps the
 * configuration's saved state. validate reads the panels, so it works only after createDialogArea
 * has built them.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ConfigurationDialog extends TitleAreaDialog
{
  
  /**
   * Custom button ids, kept apart from the JFace OK (0) and Cancel (1) ids so buttonPressed can
   * tell them apart.
   */
  private static final int IMPORT_ID = 2;
  private static final int EXPORT_ID = 3;
  private static final int REVERT_ID = 4;
  
  private static final String   ROOT_ELEMENT   = "ExportedConfiguration";
  /**
   * File patterns offered, in this order, by both the import and the export file chooser.
   */
  private static final String[] CONFIGURATION_FILTERS = new String[] {
    "*.config",
    "*.xml",
    "*.txt",
    "*.*"
  };
  
  private TraceSourcePanel  mTraceSourcePanel;
  private ChannelsPanel     mChannelsPanel;
  private Text              mDescriptionText;
  /**
   * Path of the last successful import or export, or null until one happens.
   */
  private String            mLastExportPath;
  
  /**
   * Working configuration that the panels edit and that validation, export and the summary read;
   * revert and import replace it with a new object.
   */
  Configuration             mConfiguration;  
  /**
   * Source of the working copy and the target of Revert. Import replaces it too, so reverting
   * after an import returns to the imported settings.
   */
  private Configuration     mOriginalConfiguration;

  public 
  ConfigurationDialog
  (
    Shell                     parent
  , EventViewerController     controller
  , Configuration             config
  )
  {
    super(parent);

    mOriginalConfiguration = config;
    // The panels edit this newly built Configuration, and config is kept separately for Revert.
    mConfiguration = new Configuration(controller, config);
  }

  public void 
  setConfiguration
  (
    Configuration             configuration
  )
  {
    mOriginalConfiguration = configuration;
    mConfiguration = new Configuration(configuration.getController(),
                                       configuration);
    // The panels exist only after createDialogArea has run. Before that, the new configuration is
    // only stored, and the panels pick it up when the area is built.
    if (mTraceSourcePanel != null) {
      mTraceSourcePanel.setConfiguration(mConfiguration);      
      mChannelsPanel.setConfiguration(mConfiguration);
      updateFromConfiguration();
    }
  }
  
  void 
  revert()
  {
    setConfiguration(mOriginalConfiguration);
    validate();
  }
  
  @Override
  protected Control 
  createDialogArea
  (
    Composite parent
  )
  {
    Composite main;
    Composite wholeArea;
    Composite channelsAndConfiguration;
    
    main = (Composite) super.createDialogArea(parent);

    getShell().setText(ConfigurationDialog_LS.SHELL_TITLE);
    // Together with isResizable, this lets the user enlarge the dialog but not shrink it below 560
    // by 400 pixels.
    getShell().setMinimumSize(560, 400);
 
    setTitle(ConfigurationDialog_LS.TITLE);
    setMessage(ConfigurationDialog_LS.NONE_MESSAGE);
    
    wholeArea = new Composite(main, SWT.NULL);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(wholeArea);
    GridLayoutFactory.swtDefaults().applyTo(wholeArea);
    
    mTraceSourcePanel = new TraceSourcePanel(wholeArea, SWT.NULL);
    mTraceSourcePanel.setConfigurationDialog(this);
    mTraceSourcePanel.setConfiguration(mConfiguration);
    // The trace source panel keeps its natural size in two columns, while the channels area below
    // it takes the spare space.
    GridDataFactory.fillDefaults().grab(false, false).applyTo(mTraceSourcePanel);
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(mTraceSourcePanel); 
    
    channelsAndConfiguration = new Composite(wholeArea, SWT.NULL);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(channelsAndConfiguration);
    GridLayoutFactory.swtDefaults().numColumns(1).applyTo(channelsAndConfiguration);
    
    mChannelsPanel = new ChannelsPanel(channelsAndConfiguration, SWT.NULL);
    mChannelsPanel.setConfigurationDialog(this);
    mChannelsPanel.setConfiguration(mConfiguration);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(mChannelsPanel);
    
    // Read-only summary of a valid configuration. updateDescription fills it and clears it while
    // an error is shown.
    mDescriptionText = TripleClick.createText(wholeArea, SWT.NULL);
    mDescriptionText.setBackground(Colors.getSystemWidgetBackground());
    mDescriptionText.setEditable(false);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(mDescriptionText);

    DebuggerHelp.register(main, "com.belbelio.debugger.ux.eventsConfigurationDialog");
    // This runs before the button bar exists, so setError finds no buttons yet and only the
    // message and summary change here.
    updateFromConfiguration();
    
    return main;
  }
  
  @Override
  protected void 
  createButtonsForButtonBar
  (
    Composite                parent
  )
  {
    // Import, Export and Revert are created before super adds the standard OK and Cancel buttons.
    createButton(parent, IMPORT_ID, ConfigurationDialog_LS.IMPORT, false);
    createButton(parent, EXPORT_ID, ConfigurationDialog_LS.EXPORT, false);
    createButton(parent, REVERT_ID, ConfigurationDialog_LS.REVERT, false);
    super.createButtonsForButtonBar(parent);
    // Validates again now that OK and Export exist, so their enabled state matches the
    // configuration when the dialog opens.
    validate();
  }
  
  /**
   * Asks the trace source panel, then the channels panel. The first error is shown and the second
   * panel is not asked. With no error, the header message follows the selected trace source: STM
   * and ITM get their own text, any other or unknown encoding gets the neutral text, and no
   * selection gets a prompt to choose one. Returns whether the configuration is valid.
   */
  public boolean
  validate()
  {
    String error;

    error = mTraceSourcePanel.validate();
    if (error != null) {
      setError(error);
      return false;
    }
    error = mChannelsPanel.validate();
    if (error != null) {
      setError(error);
      return false;
    }

    setError(null);
    if (mConfiguration.getSelectedTraceSource() == null) {
      setMessage(ConfigurationDialog_LS.NO_TRACE_SOURCE_SELECTED);
    } else {
      ITraceSource.TraceSourceEncodingType type = mConfiguration.getTraceSourceEncodingType();
      if (type != null) {
        switch (type) {
        case STM:
          setMessage(ConfigurationDialog_LS.STM_MESSAGE);
          break;
        case ITM:
          setMessage(ConfigurationDialog_LS.ITM_MESSAGE);
          break;
        default:
          setMessage(ConfigurationDialog_LS.NONE_MESSAGE);
          break;
        }
      } else {
        setMessage(ConfigurationDialog_LS.NONE_MESSAGE);
      }
    }
    return true;
  }

  private void
  setError
  (
    String                    error
  )
  {
    Button    okButton;
    Button    exportButton;
    
    setErrorMessage(error);
    // getButton returns null until createButtonsForButtonBar has run, which is why both lookups
    // are checked.
    okButton = getButton(IDialogConstants.OK_ID);
    if (okButton != null) {
      // While an error is shown, OK and Export are disabled, so an invalid configuration can be
      // neither accepted nor saved.
      okButton.setEnabled(error == null);
    }

    exportButton = getButton(EXPORT_ID);
    if (exportButton != null) {
      exportButton.setEnabled(error == null);
    }
    updateDescription(error == null);

  }

  @Override
  protected void 
  buttonPressed
  (
    int                        buttonId
  )
  {
    if (buttonId == IMPORT_ID) {
      FileDialog dialog;
      String path;
      dialog = new FileDialog(getShell(), SWT.OPEN);
      dialog.setText(ConfigurationDialog_LS.IMPORT_TITLE);
      // Both choosers start from the last imported or exported path. open returns null when the
      // user cancels, which skips the action.
      dialog.setFilterPath(mLastExportPath);
      dialog.setFilterExtensions(CONFIGURATION_FILTERS);
      path = dialog.open();
      if (path != null) {
        importData(path);
      }
    } else if (buttonId == EXPORT_ID) {
      FileDialog dialog;
      String path;
      dialog = new FileDialog(getShell(), SWT.SAVE);
      dialog.setText(ConfigurationDialog_LS.EXPORT_TITLE);
      dialog.setFilterPath(mLastExportPath);
      dialog.setFilterExtensions(CONFIGURATION_FILTERS);
      path = dialog.open();
      if (path != null) {
        exportData(path);
      }
    } else if (buttonId == REVERT_ID) {
      revert();
    } else {
      // Other ids, such as OK and Cancel, go to the standard JFace handling.
      super.buttonPressed(buttonId);
    }
  }

  private void
  importData
  (
    String                    path
  )
  {
    try {
      File                      file;
      DocumentBuilderFactory    factory;
      DocumentBuilder           builder;
      Document                  document;
      Element                   root;
      
      file = new File(path);
      factory = DocumentBuilderFactory.newInstance();
      // Exported configurations never carry a DOCTYPE; rejecting it blocks external entities
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      builder = factory.newDocumentBuilder();
      document = builder.parse(file);
      root = document.getDocumentElement();
      // readState builds a configuration from the root element with the current controller.
      // setConfiguration then makes it both the working and the original configuration and
      // refreshes the panels.
      setConfiguration(Configuration.readState(mConfiguration.getController(), root));
      mLastExportPath = path;
      validate();
    } catch (ParserConfigurationException exception) {
      DebuggerPlugin.log(ConfigurationDialog_LS.IMPORT_ERROR, exception);
    } catch (
                SAXException exception) {
      DebuggerPlugin.log(ConfigurationDialog_LS.IMPORT_ERROR, exception);
    } catch (IOException exception) {
      DebuggerPlugin.log(ConfigurationDialog_LS.IMPORT_ERROR, exception);
    }
  }
  
  public void 
  exportData
  (
    String                    path
  )
  {
    try {
      File                      file;
      DocumentBuilderFactory    factory;
      DocumentBuilder           builder;
      Document                  document;
      Element                   root;
      Transformer               transformer;
      DOMSource                 source;
      StreamResult              result;
      
      file = new File(path);
      // Builds a new document whose single root element holds whatever the working configuration's
      // saveState appends to it.
      factory = DocumentBuilderFactory.newInstance();
      builder = factory.newDocumentBuilder();
      document = builder.newDocument();
      root = document.createElement(ROOT_ELEMENT);
      document.appendChild(root);
      
      getConfiguration().saveState(document, root);

      transformer = TransformerFactory.newInstance().newTransformer();
      // Output is plain XML without indentation, streamed to the chosen file.
      transformer.setOutputProperty(OutputKeys.INDENT, "no");
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      source = new DOMSource(document);
      result = new StreamResult(file);
      transformer.transform(source, result);
      // Set only after the transform succeeds, so a failed export leaves the choosers' starting
      // path unchanged.
      mLastExportPath = path;
    } catch (ParserConfigurationException exception) {
      DebuggerPlugin.log(ConfigurationDialog_LS.EXPORT_ERROR, exception);
    } catch (TransformerConfigurationException exception) {
      DebuggerPlugin.log(ConfigurationDialog_LS.EXPORT_ERROR, exception);
    } catch (TransformerFactoryConfigurationError exception) {
      DebuggerPlugin.log(ConfigurationDialog_LS.EXPORT_ERROR, exception);
    } catch (TransformerException exception) {
      DebuggerPlugin.log(ConfigurationDialog_LS.EXPORT_ERROR, exception);
    }
  }
  
  @Override
  protected boolean 
  isResizable()
  {
    return true;
  }

  public Configuration 
  getConfiguration()
  {
    // Returns the working configuration, not the object passed to the constructor or to
    // setConfiguration.
    return mConfiguration;
  }
  
  public void 
  updateFromConfiguration()
  {
    // Both panels are refreshed first, so validation and the summary see their updated state.
    mTraceSourcePanel.updateFromConfiguration();
    mChannelsPanel.updateFromConfiguration();
    // validate already updates the summary through setError, so this call writes the same result
    // again.
    updateDescription(validate());
  }
  
  private void
  updateDescription
  (
    boolean valid
  )
  {
    // Skips the update before the text is created and after the dialog's widgets have been
    // disposed.
    if (mDescriptionText != null && !mDescriptionText.isDisposed()) {
      if (valid) {
        // Text and tooltip hold the same summary, so a summary too long for the field can still be
        // read in full.
        mDescriptionText.setText(mConfiguration.getText());
        mDescriptionText.setToolTipText(mConfiguration.getText());
      } else {
        mDescriptionText.setText("");
        mDescriptionText.setToolTipText(null);
      }
    }
  }
  
  public void
  traceSourceChanged()
  {
    // A trace source change refreshes both panels, while page size and character width changes
    // only revalidate and update the summary.
    updateFromConfiguration();
  }

  public void 
  pageSizeChanged()
  {
    updateDescription(validate());
  }
  
  public void charWidthChanged()
  {
    updateDescription(validate());
  }
}
