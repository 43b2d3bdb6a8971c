/*
 * Supplies a fixed table of platform-name renames for stored launch configurations: each old/new
 * pair of string literals is passed to PlatformNameUpgraderFactory.create, and the resulting
 * ILaunchConfigurationUpgrader is appended to a new list that getUpgraders returns. The class has
 * no fields, so each call rebuilds the list from the literals and nothing is shared between calls.
 * The list keeps the order of the add calls and holds 96 entries. All old names are distinct,
 * while a few pairs share a new name, so stored platforms that were named differently can end up
 * under one name.
 */
package com.belbelio.debugger.control.launchconfigurations;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Provide upgraders that rename outdated platform names
 * in launch configurations to their current names.
 *
 */
final class GenericPlatformPurger
{
    /**
     * Returns a list of upgraders, each mapping an old platform
     * name to its new platform name.
     *
     * @return upgraders for platforms to be renamed
     */
    static Collection<ILaunchConfigurationUpgrader> getUpgraders()
    {
        Collection<ILaunchConfigurationUpgrader> upgraders;

        // A new ArrayList is made on each call, so a caller that adds to or removes from the
        // returned collection does not change what the next call returns; iteration follows the
        // order of the add calls below.
        upgraders = new ArrayList<ILaunchConfigurationUpgrader>();

        // each entry maps an old platform name to its new name
        upgraders.add(PlatformNameUpgraderFactory.create("ARM - RTSM_VE_Cortex_A15x1",
                                                         "ARM RTSM - VE_Cortex_A15x1"));

        // This entry and those up to the one ending in A9x4 mostly follow one pattern: the token
        // before the first underscore of the model part is removed from the model and appended to
        // the vendor before the ' - ' separator, so 'V - T_VE_X' becomes 'V T - VE_X'. The rest of
        // the model text is kept as is; three entries below place the token elsewhere.
        upgraders.add(PlatformNameUpgraderFactory.create("ARM - RTSM_VE_Cortex_A15x2",
                                                         "ARM RTSM - VE_Cortex_A15x2"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - RTSM_VE_Cortex_A15x4",
                                                         "ARM RTSM - VE_Cortex_A15x4"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - RTSM_VE_Cortex_A15x1_A7x1",
                                                         "ARM RTSM - VE_Cortex_A15x1_A7x1"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - RTSM_VE_Cortex_A15x4_A7x4",
                                                         "ARM RTSM - VE_Cortex_A15x4_A7x4"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - RTSM_VE_Cortex_A57x4",
                                                         "ARM RTSM - VE_Cortex_A57x4"));

        // Here the same token is a trailing '_' suffix rather than a leading prefix, so 'V - M_T'
        // becomes 'V T - M'; only where it sits in the old name differs from the entries above.
        upgraders.add(PlatformNameUpgraderFactory.create("ARM - AEMv8x4_RTSM",
                                                         "ARM RTSM - AEMv8x4"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - RTSM_VE_AEMv7A",
                                                         "ARM RTSM - VE_AEMv7A"));

        // Like the suffix case above, but the token follows the model after a space, so 'V - M T'
        // becomes 'V T - M'.
        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Cortex-A8 RTSM",
                                                         "ARM RTSM - Cortex-A8"));

        // The same space-separated token sits in the middle of a longer old name; it is cut out
        // from there and moved into the prefix, and the descriptive tail after it stays in the
        // model part unchanged.
        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Cortex-A8 RTSM pre-configured to boot ARM Embedded Linux",
                                                         "ARM RTSM - Cortex-A8 pre-configured to boot ARM Embedded Linux"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - RTSM_VE_Cortex_A9x4",
                                                         "ARM RTSM - VE_Cortex_A9x4"));

        // From here through the entry ending in CA15_A7 the model part is left untouched and only
        // a multi-word category is inserted after the vendor, so 'V - M' becomes 'V C - M' with
        // nothing removed from the model.
        upgraders.add(PlatformNameUpgraderFactory.create("ARM - EB-CT11MPCore",
                                                         "ARM Development Boards - EB-CT11MPCore"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - EB-CT1156T2F-S",
                                                         "ARM Development Boards - EB-CT1156T2F-S"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - EB-CT-R4F",
                                                         "ARM Development Boards - EB-CT-R4F"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Microcontroller Prototyping System (MPS) Cortex-M0",
                                                         "ARM Development Boards - Microcontroller Prototyping System (MPS) Cortex-M0"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Microcontroller Prototyping System (MPS) Cortex-M1",
                                                         "ARM Development Boards - Microcontroller Prototyping System (MPS) Cortex-M1"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Microcontroller Prototyping System (MPS) Cortex-M3",
                                                         "ARM Development Boards - Microcontroller Prototyping System (MPS) Cortex-M3"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Microcontroller Prototyping System (MPS) Cortex-M4",
                                                         "ARM Development Boards - Microcontroller Prototyping System (MPS) Cortex-M4"));

        // Model text may contain characters such as '+', '(', ')' and '/'; they appear in both
        // literals exactly as written, so the new name differs from the old one only in the
        // prefix.
        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Microcontroller Prototyping System (MPS) Cortex-M0+",
                                                         "ARM Development Boards - Microcontroller Prototyping System (MPS) Cortex-M0+"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - PB1176JZF-S",
                                                         "ARM Development Boards - PB1176JZF-S"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Versatile Express A5x2",
                                                         "ARM Development Boards - Versatile Express A5x2"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Versatile Express A9x4",
                                                         "ARM Development Boards - Versatile Express A9x4"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Versatile Express Cortex-A15 Neon Soft Macrocell Model",
                                                         "ARM Development Boards - Versatile Express Cortex-A15 Neon Soft Macrocell Model"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Versatile Express Cortex-A15 Soft Macrocell Model",
                                                         "ARM Development Boards - Versatile Express Cortex-A15 Soft Macrocell Model"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Versatile Express Cortex-A15x2 Soft Macrocell Model",
                                                         "ARM Development Boards - Versatile Express Cortex-A15x2 Soft Macrocell Model"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Versatile Express R5x2",
                                                         "ARM Development Boards - Versatile Express R5x2"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Versatile_Express_V2P-CA15",
                                                         "ARM Development Boards - Versatile_Express_V2P-CA15"));

        upgraders.add(PlatformNameUpgraderFactory.create("ARM - Versatile_Express_V2P-CA15_A7",
                                                         "ARM Development Boards - Versatile_Express_V2P-CA15_A7"));

        // This and the next entry map two different old names to the same new name, so once both
        // have been applied, configurations that named either platform carry one shared name; for
        // this first one the new name only appends a word to the old name.
        upgraders.add(PlatformNameUpgraderFactory.create("Altera - Cyclone V",
                                                         "Altera - Cyclone V SoC"));

        upgraders.add(PlatformNameUpgraderFactory.create("Altera - SOCFPGA",
                                                         "Altera - Cyclone V SoC"));

        // As with the first entry of the pair above, only a trailing word is appended; vendor and
        // model text stay the same.
        upgraders.add(PlatformNameUpgraderFactory.create("Altera - Arria V",
                                                         "Altera - Arria V SoC"));

        // From here to the end most entries turn 'Generic - V M' into 'V - M (Generic)': the
        // vendor words move in front of the separator and the Generic tag becomes a parenthesised
        // suffix. The exceptions are the two entries further on that share a target and the three
        // whose model already carries a parenthetical or a merged tag.
        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Atmel AT91SAM9G15",
                                                         "Atmel - AT91SAM9G15 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Atmel AT91SAM9G20",
                                                         "Atmel - AT91SAM9G20 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Atmel AT91SAM9G25",
                                                         "Atmel - AT91SAM9G25 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Atmel AT91SAM9G35",
                                                         "Atmel - AT91SAM9G35 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Atmel AT91SAM9G45",
                                                         "Atmel - AT91SAM9G45 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Atmel AT91SAM9M10",
                                                         "Atmel - AT91SAM9M10 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Atmel AT91SAM9X25",
                                                         "Atmel - AT91SAM9X25 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Atmel AT91SAM9X35",
                                                         "Atmel - AT91SAM9X35 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Freescale i.MX233",
                                                         "Freescale - i.MX233 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Freescale i.MX25",
                                                         "Freescale - i.MX25 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Freescale i.MX27",
                                                         "Freescale - i.MX27 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Freescale i.MX28",
                                                         "Freescale - i.MX28 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Freescale i.MX31",
                                                         "Freescale - i.MX31 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Freescale i.MX35",
                                                         "Freescale - i.MX35 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Freescale i.MX50",
                                                         "Freescale - i.MX50 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Freescale i.MX51",
                                                         "Freescale - i.MX51 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Freescale i.MX535",
                                                         "Freescale - i.MX535 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Freescale i.MX6 Quad",
                                                         "Freescale - i.MX6 Quad (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Freescale Kinetis L Series",
                                                         "Freescale - Kinetis L Series (Generic)"));

        // These two old names, neither starting with Generic, both become the same new name: the
        // first moves the series word from the vendor part into the model part, and the second
        // adds that series word, which its old name lacks.
        upgraders.add(PlatformNameUpgraderFactory.create("Freescale Vybrid - VF6xx",
                                                         "Freescale - Vybrid VF6xx"));

        upgraders.add(PlatformNameUpgraderFactory.create("Freescale - VF6xx",
                                                         "Freescale - Vybrid VF6xx"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Fujitsu MB9BF506N",
                                                         "Fujitsu - MB9BF506N (Generic)"));

        // Where the old model already ends in a parenthetical, no second one is added; the Generic
        // tag is merged into it instead, and the no/yes marker is reworded as without/with.
        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Marvell PJ4 (No TrustZone)",
                                                         "Marvell - PJ4 (Generic without TrustZone)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Marvell PJ4 (TrustZone)",
                                                         "Marvell - PJ4 (Generic with TrustZone)"));

        // The same merge applies here: the Generic tag is placed at the start of the existing
        // parenthetical instead of being appended after it.
        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Mindspeed M84000 (Transcede 4000)",
                                                         "Mindspeed - M84000 (Generic Transcede 4000)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Nufront NS115",
                                                         "Nufront - NS115 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - nVIDIA Tegra 250",
                                                         "nVIDIA - Tegra 250 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - nVIDIA Tegra 3",
                                                         "nVIDIA - Tegra 3 (Generic)"));

        // Each model of a vendor needs its own pair, because the table lists full names one by one
        // and derives no mapping from a shared prefix; a model missing from this list gets no
        // rename from it.
        upgraders.add(PlatformNameUpgraderFactory.create("Generic - NXP LPC3131",
                                                         "NXP - LPC3131 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - NXP LPC3141",
                                                         "NXP - LPC3141 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - NXP LPC3152",
                                                         "NXP - LPC3152 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - NXP LPC3220",
                                                         "NXP - LPC3220 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - NXP LPC3230",
                                                         "NXP - LPC3230 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - NXP LPC3240",
                                                         "NXP - LPC3240 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - NXP LPC3250",
                                                         "NXP - LPC3250 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - NXP Shiner",
                                                         "NXP - Shiner (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Samsung Exynos 4210",
                                                         "Samsung - Exynos 4210 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Samsung S5PC100",
                                                         "Samsung - S5PC100 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Samsung S5PC110",
                                                         "Samsung - S5PC110 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Samsung S5PV210",
                                                         "Samsung - S5PV210 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - ST-Ericsson AP9500",
                                                         "ST-Ericsson - AP9500 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - ST-Ericsson U8500",
                                                         "ST-Ericsson - U8500 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - ST SPEAr300",
                                                         "ST - SPEAr300 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - ST SPEAr310",
                                                         "ST - SPEAr310 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - ST SPEAr320",
                                                         "ST - SPEAr320 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - ST SPEAr600",
                                                         "ST - SPEAr600 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - ST STA2064/65",
                                                         "ST - STA2064/65 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - ST STR912",
                                                         "ST - STR912 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments AM1707",
                                                         "Texas Instruments - AM1707 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments AM1808",
                                                         "Texas Instruments - AM1808 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments AM3517",
                                                         "Texas Instruments - AM3517 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments AM3730",
                                                         "Texas Instruments - AM3730 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments DM3725",
                                                         "Texas Instruments - DM3725 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments DM3730",
                                                         "Texas Instruments - DM3730 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments DM6467",
                                                         "Texas Instruments - DM6467 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments DM814x/C6A814x/AM387x",
                                                         "Texas Instruments - DM814x/C6A814x/AM387x (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments DM8168",
                                                         "Texas Instruments - DM8168 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments OMAP 3430",
                                                         "Texas Instruments - OMAP 3430 (Generic)"));

        // Names such as the one ending in 34XX are plain literals paired like any other, listed
        // next to the concrete 3430 model as a separate entry; nothing in this list relates the
        // two.
        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments OMAP 34XX",
                                                         "Texas Instruments - OMAP 34XX (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments OMAP 3530",
                                                         "Texas Instruments - OMAP 3530 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments OMAP 35XX",
                                                         "Texas Instruments - OMAP 35XX (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments OMAP 3630",
                                                         "Texas Instruments - OMAP 3630 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments OMAP 4430",
                                                         "Texas Instruments - OMAP 4430 (Generic)"));

        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments OMAP 4460",
                                                         "Texas Instruments - OMAP 4460 (Generic)"));

        // In this list no new name also appears as an old name, so the output of one entry is
        // never the input of another entry here.
        upgraders.add(PlatformNameUpgraderFactory.create("Generic - Texas Instruments OMAP L138",
                                                         "Texas Instruments - OMAP L138 (Generic)"));

        // The ArrayList itself is returned without a read-only wrapper.
        return upgraders;
    }
}
