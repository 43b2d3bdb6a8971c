/*
 * Writes four bytes to the target's buffer and sets the Screen view to draw them as a 4 by 1 image
 * in RGB 8-bit 3-3-2. It then checks the colors drawn and the parameters saved with the
 * connection. The pixel type is picked in the dialog by the enum's ordinal, and Apply is pressed.
 * The drawn image is read back repeatedly until it has the expected width and colors.
 */
package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.screen.RGBType;
import com.belbelio.debugger.views.screen.ScreenPage;
import com.belbelio.debugger.views.screen.ScreenPanel;
import com.belbelio.debugger.views.screen.ScreenView;
import com.belbelio.debugger.views.screen.SetScreenParametersAction;

/** V14: target memory drawn as an image in the pixel format set in the view's parameters dialog. */
class ScreenViewTest
{
    @Test
    void drawsMemoryInThePixelFormatSet() throws Exception
    {
        ConnectionController connection = connect("V14");
        Commands commands = connection.commands();
        // get() waits for the write to finish, so the bytes are in memory before the view reads
        // them.
        commands.writeMemory(null, commands.evaluateAddressExpressionAndWait(null, "&buffer", false).getAddress(),
                new byte[] { (byte) 0xE0, 0x1C, 0x03, (byte) 0xFF }).get();
        ScreenPanel panel = find(page(ScreenView.ID, ScreenPage.class, connection).getControl(), ScreenPanel.class).get(0);

        // Set screen parameters: buffer, 4 x 1 pixels of RGB 8-bit 3-3-2, applied.
        Display.getDefault().asyncExec(() -> panel.obeyCommand(SetScreenParametersAction.CMD));
        Shell dialog = dialog("Screen Settings");
        enter(dialog, 0, "&buffer");
        enter(dialog, 1, "4");
        enter(dialog, 2, "1");
        ui(() -> {
            // The ordinal of RGB_8_332 is used as the combo's item index.
            find(dialog, Combo.class).get(0).select(RGBType.RGB_8_332.ordinal());
            return null;
        });
        press(dialog, "Apply");

        // One byte per pixel in 3-3-2: 0xE0 sets only the three red bits, 0x1C only the green,
        // 0x03 only the two blue, and 0xFF sets all of them. This gives red, green, blue and white
        // in that order.
        List<RGB> pixels = List.of(new RGB(255, 0, 0), new RGB(0, 255, 0), new RGB(0, 0, 255), new RGB(255, 255, 255));
        assertTrue(LiveConnection.await(() -> pixels.equals(ui(() -> {
            Image image = (Image) field(panel, "mImage");
            // Until mImage exists at width 4 this returns null, which never equals the expected
            // list, so the wait goes on.
            if (image == null || image.getBounds().width != 4)
                return null;
            ImageData data = image.getImageData();
            return List.of(0, 1, 2, 3).stream().map(x -> data.palette.getRGB(data.getPixel(x, 0))).toList();
        }))));
        assertEquals(RGBType.RGB_8_332, panel.getParameters().getPixelType());

        // The parameters are saved with the connection (under the view's id: it has no secondary id) as well-formed XML.
        String saved = connection.getConfigurationData().getAttribute(ScreenView.ID, (String) null);
        // Only screenWidth on the root element is checked; XML that is not well formed makes parse
        // throw, which fails the test.
        assertEquals("4", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(saved.getBytes())).getDocumentElement().getAttribute("screenWidth"));
    }
}
