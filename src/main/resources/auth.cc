HighSpeed 3D
Version 1.0
A racing game for phones: quick races and a career of races and challenges.
