/*
 * Full-screen canvas for choosing an hour and minute as two-digit strings, which it hands back to
 * a DateTimeField. The constructor makes it current on the callback's display. Key presses either
 * move the selection or step the selected value through updateTime, and each is followed by a
 * repaint that draws both values and highlights the selected one. Either command writes the values
 * back through setHourMinute and restores the parent form.
 */
package app.sync;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public final class TimePicker extends Canvas implements CommandListener {
   private int fontHeight;
   private String hours;
   private String minutes;
   /**
    * keyPressed sets this just before calling updateTime, telling it which direction to step.
    */
   private String keyAction;
   /**
    * Only updateTime rebuilds this, so it stays empty until the first up or down step.
    */
   private String timeText;
   private DateTimeField callback;
   private String title;
   private Command backCommand;
   private Command okCommand;
   /**
    * Only its value modulo 4 matters: 0 selects hours, 1 selects minutes, and 2 or 3 select
    * nothing, so stepping and highlighting do nothing there.
    */
   private int selectedField;
   static {
      (new Form("")).getWidth();
   }

   public TimePicker(String hours, String minutes, String title, DateTimeField callback) {
      // paint uses the default font height to set the vertical offsets of the title and time rows.
      this.fontHeight = Font.getDefaultFont().getHeight();
      this.hours = "";
      this.minutes = "";
      this.keyAction = "";
      this.timeText = "";
      this.callback = null;
      this.backCommand = null;
      this.okCommand = null;
      this.selectedField = 0;
      this.minutes = minutes;
      this.hours = hours;
      this.callback = callback;
      this.title = title;
      callback.getDisplay().setCurrent(this);
      this.okCommand = new Command(UiLabels.okLabel, Command.OK, 1);
      this.backCommand = new Command(UiLabels.backLabel, Command.BACK, 2);
      this.addCommand(this.okCommand);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
   }

   protected final void paint(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(0);
      g.drawString(this.title, 2, this.fontHeight / 2 - 5, Graphics.TOP | Graphics.LEFT);
      g.drawString(this.hours, 2, 25 + this.fontHeight / 2, Graphics.TOP | Graphics.LEFT);
      g.drawString(":", 25, 25 + this.fontHeight / 2, Graphics.TOP | Graphics.LEFT);
      g.drawString(this.minutes, 35, 25 + this.fontHeight / 2, Graphics.TOP | Graphics.LEFT);
      g.setColor(838860);
      // Draws the selected value again in a second colour over the black text to mark it.
      if(this.selectedField % 4 == 0) {
         g.drawString(this.hours, 2, 25 + this.fontHeight / 2, Graphics.TOP | Graphics.LEFT);
      }

      if(this.selectedField % 4 == 1) {
         g.drawString(this.minutes, 35, 25 + this.fontHeight / 2, Graphics.TOP | Graphics.LEFT);
      }

   }

   private void updateTime() {
      if(this.keyAction.equals("keydown")) {
         if(this.selectedField % 4 == 0) {
            // The strings must parse as integers, otherwise parseInt throws NumberFormatException.
            int hourValue = Integer.parseInt(this.hours);
            // Stepping forward wraps hours from 23 to 0 and minutes from 59 to 0.
            if(hourValue == 23) {
               hourValue = 0;
            } else {
               ++hourValue;
            }

            this.hours = Integer.toString(hourValue);
            // Pads to two digits: 9 becomes "9", then '0' + "9" gives "09".
            if(hourValue < 10) {
               this.hours = '0' + this.hours;
            }
         } else if(this.selectedField % 4 == 1) {
            int minuteValue = Integer.parseInt(this.minutes);
            if(minuteValue == 59) {
               minuteValue = 0;
            } else {
               ++minuteValue;
            }

            this.minutes = Integer.toString(minuteValue);
            if(minuteValue < 10) {
               this.minutes = '0' + this.minutes;
            }
         }
      }

      // "keyup" steps backward, wrapping hours from 0 to 23 and minutes from 0 to 59.
      if(this.keyAction.equals("keyup")) {
         if(this.selectedField % 4 == 0) {
            int hourValue = Integer.parseInt(this.hours);
            if(hourValue == 0) {
               hourValue = 23;
            } else {
               --hourValue;
            }

            this.hours = Integer.toString(hourValue);
            if(hourValue < 10) {
               this.hours = '0' + this.hours;
            }
         } else if(this.selectedField % 4 == 1) {
            int minuteValue = Integer.parseInt(this.minutes);
            if(minuteValue == 0) {
               minuteValue = 59;
            } else {
               --minuteValue;
            }

            this.minutes = Integer.toString(minuteValue);
            if(minuteValue < 10) {
               this.minutes = '0' + this.minutes;
            }
         }
      }

      this.timeText = this.hours + ":" + this.minutes;
   }

   protected final void keyPressed(int keyCode) {
      System.out.println("keyPressed" + keyCode);
      if(keyCode == -4) {
         // This count grows without bound, but the modulo keeps it in range: a value of 5 selects
         // minutes again, since 5 % 4 is 1.
         ++this.selectedField;
         this.repaint();
      } else if(keyCode == -3) {
         // Clamped at zero so the count never goes negative.
         if(this.selectedField > 0) {
            --this.selectedField;
         }

         this.repaint();
      } else if(keyCode == -1) {
         // Code -1 decrements the selected value and code -2 increments it.
         this.keyAction = "keyup";
         this.updateTime();
         this.repaint();
      } else if(keyCode == -2) {
         this.keyAction = "keydown";
         this.updateTime();
         this.repaint();
      }

   }

   public final void commandAction(Command command, Displayable displayable) {
      // OK and Back both save the current values, so neither one discards the edit.
      if(UiLabels.backLabel.equals(command.getLabel()) || UiLabels.okLabel.equals(command.getLabel())) {
         this.callback.setHourMinute(this.hours, this.minutes);
         System.out.println("time" + this.timeText);
         this.callback.getParent().restoreForm();
      }

   }
}
