
Quick race
Career
Web
Exit
Rivals
Sound
Details
Effects
Camera
Vibration
Controls
Offers
Reset
Slow
Fast
Off
Music
Music+FX
Low
High
Needs

Options
Info

Chase
Yes
No
Erase all progress?
Exit game?
Take a photo for your profile?
Bumper
On
Auto
Manual
Shown
Hidden
All data
Races
Challenges
How to play
Completed
Keys
Entry fee
This month
Prize
Already won
Passed!
Failed
Place
Avg speed
Time
Damage/Bonus
About
Traffic
Direction
Update
Normal
Laps
Photo
Name
Offer
Free race





bonus!



OK






Fee paid




Top speed
Locked




MIDlet-Info-URL
Class



?g=hs3d
en
-gb
Connect to the internet?
OK
Your name:
Records






Track 1
Track 2
Best laps
All tracks
Send
Start
Back


Service not available.





km/h

Profile






Paid offers are shown.
Paid offers are hidden.
Reverse
Ranking site
Trial over.
Integrity check failed.
