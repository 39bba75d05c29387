/*
 * Contract for a scanner command: a user-facing label plus the text sent.
 */
package com.evrovan.scannersdk.core.scannercommand.command.basic

interface IScannerCommand {
    var displayName: String
    var commandText: String
}
