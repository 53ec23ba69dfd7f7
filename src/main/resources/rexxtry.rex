/* rexxtry.rex - a minimal Rexx read-interpret loop: each line read from stdin is interpreted,
   `exit` (or the end of input) ends it; with the argument `prompt` a prompt comes before each
   line. Run by us.ixtaro.scripting.Rexxtry (through RexxtryProcess, which gives `prompt`) and
   RexxtryDir, which unpack it from HP.app/Contents/Java/rexx.jar, and by RxS as a resource. */
parse arg rexxtry.mode
next:
signal on syntax
do forever
  if rexxtry.mode = 'prompt' then call charout , 'rexx> '
  if lines() = 0 then leave
  rexxtry.line = linein()
  if strip(rexxtry.line) = 'exit' then leave
  interpret rexxtry.line
end
exit 0

syntax:
  say 'Error' rc':' errortext(rc)
  signal next
