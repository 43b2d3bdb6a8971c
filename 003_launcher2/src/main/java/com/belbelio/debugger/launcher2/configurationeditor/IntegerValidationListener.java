package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.configurations.options.IOption;
import com.belbelio.debug.dtsl.configurations.options.IntegerOption;
import com.belbelio.eclipse.toolkit.widget.ValidatingText;

import java.text.MessageFormat;

/**
 * Checks for integer values with a range validation.
 */
public class IntegerValidationListener extends ValidationListener {
    //null if the option is not an IntegerOption - then no range check is done
    private IntegerOption m_option = null;
    
    private ErrorBlock errorHandler;
    
    private ValidatingText field;
    
    //validation check for integers - range tests are only made for IntegerOptions.
    public IntegerValidationListener(IOption option, ErrorBlock errorBlock, ValidatingText field) {
        if (option instanceof IntegerOption) {
            m_option = (IntegerOption) option;
        }
        errorHandler = errorBlock;
        this.field = field;
    }

    
    /* (non-Javadoc)
     * Checks the textbox contains a number. Also validate to a range if the IOption has one.
     */
    @Override
    protected void validate(String text, boolean enabled) {
        try {
                // Clearing first means a disabled field, or one that now passes, ends with no
                // message.
                errorHandler.clearMessage(field);
                if (enabled) {
                    // Long.decode accepts signs, hex ("0x10" gives 16, "#10" gives 16) and octal
                    // ("010" gives 8). Empty or overflowing text throws and gets the format
                    // message.
                    Long value = Long.decode(text);
                    rangeCheck(value);
                }
        } catch (NumberFormatException e) {
            // Only parse errors reach this handler; range errors are reported by rangeCheck.
            errorHandler.setMessage(field, MessageFormat.format(ConfigEditor.M_INTEGER_FORMAT_ERROR, text));
        } 
    }
    
    /**
     * Test that the integer value is in a proper range for its field.
     * @param value the value to check.
     */
    void rangeCheck(long value) {
        //check to see if the option has limits, continue if so.
        if ((m_option == null) ||
                (((value <= m_option.getMaximumValue()) && (value >= m_option.getMinimumValue())))) {
            //do nothing, value in range
        } else {
            //we have an error message to send back.
            errorHandler.setMessage(field,MessageFormat.format(ConfigEditor.M_INTEGER_RANGE_ERROR, value, 
                                                 m_option.getMinimumValue(),
                                                 m_option.getMaximumValue()));
        }
    }
}
